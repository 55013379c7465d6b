/*
 * Names the payment to reverse by its id alone.
 */
package com.brivitra.pay.command;

import lombok.Data;

@Data
public class ReverseCommand {
    private Long id;
}

/*
 * Names the refund whose status is refreshed by its id alone.
 */
package com.brivitra.pay.command;

import lombok.Data;

@Data
public class RefundRefreshCommand {
    private Long id;
}

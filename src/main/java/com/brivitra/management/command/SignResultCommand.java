/*
 * Names the company and pay channel whose signing result is queried.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class SignResultCommand {
    private Long companyId;
    private String payChannel;
}

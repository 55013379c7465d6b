/*
 * Names the company and pay channel whose signing information is requested.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class SignInfoCommand {
    private Long companyId;
    private String payChannel;
}

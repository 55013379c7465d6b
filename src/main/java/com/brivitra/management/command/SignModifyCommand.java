/*
 * Carries changed signing data for one company on one pay channel.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class SignModifyCommand {
    private Long companyId;
    private String payChannel;
    private String data;
}

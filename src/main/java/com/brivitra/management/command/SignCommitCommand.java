/*
 * Submits signing data for one company on a given pay channel.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class SignCommitCommand {
    private Long companyId;
    private String payChannel;
    private String data;
}

/*
 * Carries the id of the target sub-agent and the new password to set for it.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class SubAgentResetPasswordCommand {
    private Long id;
    private String password;
}

/*
 * Carries the id of the target agent and the new password to set for it.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class AgentResetPasswordCommand {
    private Long id;
    private String password;
}

package com.brivitra.security.command;

import lombok.Data;

/**
 * Change of the login staff's own password.
 */
@Data
public class EditPasswordCommand {

    private String oldPassword;

    private String newPassword;
}

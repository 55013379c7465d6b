package com.brivitra.security.command;

import lombok.Data;

/**
 * Forgotten password: the new password, with the sig and code of the SMS check.
 */
@Data
public class ResetPasswordCommand {

    private String username;

    private Byte platform;

    private String sig;

    private String smsCode;

    private String password;
}

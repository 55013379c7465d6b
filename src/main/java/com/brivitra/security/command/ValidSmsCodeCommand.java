package com.brivitra.security.command;

import lombok.Data;

/**
 * Forgotten password: the SMS code the account received.
 */
@Data
public class ValidSmsCodeCommand {

    private String username;

    private Byte platform;

    private String smsCode;
}

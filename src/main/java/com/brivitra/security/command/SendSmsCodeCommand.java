package com.brivitra.security.command;

import lombok.Data;

/**
 * Forgotten password: the account to send an SMS code to.
 */
@Data
public class SendSmsCodeCommand {

    private String username;

    private Byte platform;
}

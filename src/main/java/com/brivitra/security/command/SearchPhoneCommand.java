package com.brivitra.security.command;

import lombok.Data;

/**
 * Forgotten password: the account whose phone is asked for, with the captcha sig of this session.
 */
@Data
public class SearchPhoneCommand {

    private String username;

    private Byte platform;

    private String sessionId;

    private String sig;
}

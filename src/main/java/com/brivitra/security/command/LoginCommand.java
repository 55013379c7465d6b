package com.brivitra.security.command;

import lombok.Data;

/**
 * Staff login: username and password Base64-encoded, or AES-encrypted when encryptionType is
 * "AES"; the captcha sig after three failures.
 */
@Data
public class LoginCommand {

    private String username;

    private String password;

    private Byte platform;

    private Byte terminal;

    private String sessionId;

    private String sig;

    private String encryptionType;

    private String loginTerminalSequenceNum;

    private String loginTerminalName;
}

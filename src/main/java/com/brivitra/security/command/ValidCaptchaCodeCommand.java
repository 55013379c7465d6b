package com.brivitra.security.command;

import lombok.Data;

/**
 * The code read from the captcha image that token names.
 */
@Data
public class ValidCaptchaCodeCommand {

    private String sessionId;

    private String token;

    private String code;
}

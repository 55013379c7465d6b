/*
 * Signals that the entered captcha is wrong, passing a fixed code and message to BaseException.
 */
package com.brivitra.security.exception;

import com.brivitra.commons.exception.BaseException;

/**
 * 验证码输入错误
 */
public class ValidCaptchaErrorException extends BaseException {

    public ValidCaptchaErrorException() {
        super("0000018", "验证码输入错误");
    }

}

/*
 * Signals a mismatched verification code with code 00000006 and a fixed message.
 */
package com.brivitra.util.exception;

import com.brivitra.commons.exception.BaseException;

/**
 * 功能描述: 短信验证码验证错误异常
 */
public class ValidSmsCodeErrorException extends BaseException {

    public ValidSmsCodeErrorException() {
        super("00000006", "验证码错误");
    }
}

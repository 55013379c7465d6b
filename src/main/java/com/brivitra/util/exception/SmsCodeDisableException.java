/*
 * Marks an expired SMS verification code with code 00000005 and a fixed message.
 */
package com.brivitra.util.exception;

import com.brivitra.commons.exception.BaseException;

/**
 * 功能描述: 短信验证码失效异常
 */
public class SmsCodeDisableException extends BaseException {

    public SmsCodeDisableException() {
        super("00000005", "短信验证码已失效");
    }
}

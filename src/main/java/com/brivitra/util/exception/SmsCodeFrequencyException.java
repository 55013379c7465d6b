/*
 * Rejects verification code requests sent too often, using code 00000023 and a retry-later
 * message.
 */
package com.brivitra.util.exception;

import com.brivitra.commons.exception.BaseException;

/**
 * 功能描述: 发送验证码频率过快异常
 */
public class SmsCodeFrequencyException extends BaseException {
    public SmsCodeFrequencyException() {
        super("00000023", "验证码发送频率太快，请稍后再试");
    }
}

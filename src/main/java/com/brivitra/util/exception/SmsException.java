/*
 * Code 00000014 covers every SMS send failure; the String constructor replaces only the default
 * message.
 */
package com.brivitra.util.exception;

import com.brivitra.commons.exception.BaseException;

/**
 * 功能描述: 短信发送失败异常
 */
public class SmsException extends BaseException {

    public SmsException() {
        super("00000014", "短信发送失败");
    }

    public SmsException(String errMessage) {
        super("00000014", errMessage);
    }
}

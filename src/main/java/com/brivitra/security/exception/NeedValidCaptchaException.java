/*
 * Signals that the login captcha must be checked before login can go on, using a fixed
 * BaseException code.
 */
package com.brivitra.security.exception;

import com.brivitra.commons.exception.BaseException;

public class NeedValidCaptchaException extends BaseException {
    public NeedValidCaptchaException() {
        super("00000002","需要校验登录验证码");
    }
}

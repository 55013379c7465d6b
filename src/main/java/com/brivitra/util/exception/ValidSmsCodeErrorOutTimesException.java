/*
 * Raised once too many wrong codes invalidate verification; code 00000024 asks the user to
 * restart.
 */
package com.brivitra.util.exception;

import com.brivitra.commons.exception.BaseException;

/**
 * 功能描述: 验证码错误次数过多后抛出的异常
 */
public class ValidSmsCodeErrorOutTimesException extends BaseException {

    public ValidSmsCodeErrorOutTimesException() {
        super("00000024", "验证码错误次数太多，已失效，请重新操作");
    }
}

/*
 * Raised with code pay:10 and a message meaning "the refund password is wrong".
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class RefundPasswordException extends BaseException {
    public RefundPasswordException() {
        super("pay:10", "退款密码错误");
    }
}

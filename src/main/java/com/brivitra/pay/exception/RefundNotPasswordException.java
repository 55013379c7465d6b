/*
 * Raised with code pay:09 and a message asking the user to enter the refund password.
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class RefundNotPasswordException extends BaseException {
    public RefundNotPasswordException() {
        super("pay:09", "请输入退款密码");
    }
}

/*
 * Raised with code pay:13 and a message meaning "this refund transaction record does not exist".
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class RefundTransactionNoExitException extends BaseException {
    public RefundTransactionNoExitException() {
        super("pay:13", "该退款流水不存在");
    }
}

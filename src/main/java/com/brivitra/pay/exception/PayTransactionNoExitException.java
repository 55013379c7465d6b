/*
 * Raised with code pay:11 and a message meaning "this transaction record does not exist".
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class PayTransactionNoExitException extends BaseException {
    public PayTransactionNoExitException() {
        super("pay:11", "该交易流水不存在");
    }
}

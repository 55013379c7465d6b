/*
 * Raised with code pay:14 for a refund transaction problem; the caller supplies the message text.
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class RefundTransactionException extends BaseException {
    public RefundTransactionException(String message) {
        super("pay:14", message);
    }
}

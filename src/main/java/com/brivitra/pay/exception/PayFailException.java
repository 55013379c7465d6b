/*
 * Raised with code pay:01 when a payment fails; the caller supplies the message text.
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class PayFailException extends BaseException {
    public PayFailException(String message) {
        super("pay:01", message);
    }
}

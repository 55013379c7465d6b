/*
 * Raised with code pay:04 when a close fails; the caller supplies the message text.
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class CloseFailException extends BaseException {
    public CloseFailException(String message) {
        super("pay:04", message);
    }
}

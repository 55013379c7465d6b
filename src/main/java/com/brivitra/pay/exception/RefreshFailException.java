/*
 * Raised with code pay:03 when a refresh fails; the caller supplies the message text.
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class RefreshFailException extends BaseException {
    public RefreshFailException(String message) {
        super("pay:03", message);
    }
}

/*
 * Raised with code pay:02 for a QR code status problem; the caller supplies the message text.
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class QrcodeStatusException extends BaseException {
    public QrcodeStatusException(String message) {
        super("pay:02", message);
    }
}

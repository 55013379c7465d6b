/*
 * Error qrcode:01, whose message says this QR code does not exist.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class QrcodeNoExitException extends BaseException {
    public QrcodeNoExitException() {
        super("qrcode:01", "该二维码不存在");
    }
}

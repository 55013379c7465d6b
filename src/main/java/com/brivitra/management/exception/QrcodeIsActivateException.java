/*
 * Error qrcode:04, whose message says this QR code is already activated.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class QrcodeIsActivateException extends BaseException {
    public QrcodeIsActivateException() {
        super("qrcode:04", "该二维码已激活");
    }
}

/*
 * Error qrcode:03, whose message says the caller may not operate this QR code.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class QrcodeIllegalAccessException extends BaseException {
    public QrcodeIllegalAccessException() {
        super("qrcode:03", "无权操作该二维码");
    }
}

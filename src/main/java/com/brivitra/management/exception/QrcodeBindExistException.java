/*
 * Error qrcode:07, whose message says the device is already bound to this QR code.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class QrcodeBindExistException extends BaseException {
    public QrcodeBindExistException() {
        super("qrcode:07", "该设备已绑定此二维码");
    }
}

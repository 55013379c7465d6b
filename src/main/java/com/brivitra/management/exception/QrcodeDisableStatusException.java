/*
 * Error qrcode:02, whose message says the QR code is already in the requested enabled or disabled
 * state.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class QrcodeDisableStatusException extends BaseException {
    public QrcodeDisableStatusException() {
        super("qrcode:02", "二维码已是该启用/禁用状态");
    }
}

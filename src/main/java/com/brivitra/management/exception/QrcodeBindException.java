/*
 * Error qrcode:06, whose message says the device does not exist, so its model must be filled in.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class QrcodeBindException extends BaseException {
    public QrcodeBindException() {
        super("qrcode:06", "该设备不存在，请填写设备型号");
    }
}

/*
 * Error device:03, whose message says the device is bound to a QR code and cannot be deleted.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class DeviceDisabledException extends BaseException {
    public DeviceDisabledException() {
        super("device:03", "设备已绑定二维码，不能删除");
    }
}

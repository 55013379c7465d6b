/*
 * Raised with code device:01 and a fixed message meaning "device registration failed".
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class DeviceBindRegisterException extends BaseException {
    public DeviceBindRegisterException() {
        super("device:01", "设备注册失败");
    }
}

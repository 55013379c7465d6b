/*
 * Error device:04, whose message says the caller may not operate this device.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class DeviceIllegalAccessException extends BaseException {
    public DeviceIllegalAccessException() {
        super("device:04", "无权操作该设备");
    }
}

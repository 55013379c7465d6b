/*
 * Error device:05, whose message says this device does not exist.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class DeviceNoExitException extends BaseException {
    public DeviceNoExitException() {
        super("device:05", "该设备不存在");
    }
}

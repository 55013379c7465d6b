/*
 * Error device:02, whose message says the device already exists.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class DeviceAddException extends BaseException {
    public DeviceAddException() {
        super("device:02", "该设备已存在");
    }
}

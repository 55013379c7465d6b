/*
 * Error qrcode:08, whose message says the device number must not be empty.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class AudioNumberIsNullException extends BaseException {
    public AudioNumberIsNullException() {
        super("qrcode:08", "设备编号不能为空");
    }
}

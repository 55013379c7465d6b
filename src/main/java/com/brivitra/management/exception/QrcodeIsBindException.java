/*
 * Error qrcode:05, whose message says this binding relation does not exist.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class QrcodeIsBindException extends BaseException {
    public QrcodeIsBindException() {
        super("qrcode:05", "该绑定关系不存在");
    }
}

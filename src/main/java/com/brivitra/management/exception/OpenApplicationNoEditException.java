/*
 * Error open-application:01, whose message says the caller may not modify this application.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class OpenApplicationNoEditException extends BaseException {
    public OpenApplicationNoEditException() {
        super("open-application:01", "无权修改该应用");
    }
}

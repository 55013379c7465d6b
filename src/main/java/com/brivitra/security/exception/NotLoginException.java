/*
 * Signals an unauthenticated request, passing a fixed code and message to BaseException.
 */
package com.brivitra.security.exception;

import com.brivitra.commons.exception.BaseException;

public class NotLoginException extends BaseException {

    public NotLoginException() {
        super("00000003", "未登录");
    }
}

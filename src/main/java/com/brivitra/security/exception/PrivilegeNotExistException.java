/*
 * Signals that the caller lacks permission to access the requested interface, with a fixed code
 * and message.
 */
package com.brivitra.security.exception;

import com.brivitra.commons.exception.BaseException;

public class PrivilegeNotExistException extends BaseException {

    public PrivilegeNotExistException() {
        super("00000017", "没有权限访问该接口");
    }
}

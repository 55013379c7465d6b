/*
 * Signals that the account has no permission to log in, carrying a fixed code and message.
 */
package com.brivitra.security.exception;

import com.brivitra.commons.exception.BaseException;

/**
 * 该帐号无权限登录
 *
 */
public class NoPrivilegeLoginException extends BaseException {

    public NoPrivilegeLoginException() {
        super("00000020", "该帐号无权限登录");
    }

}

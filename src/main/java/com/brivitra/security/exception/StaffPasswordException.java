/*
 * Signals a wrong account or password with a fixed code that differs from
 * StaffPasswordErrorNeedValidException's code.
 */
package com.brivitra.security.exception;

import com.brivitra.commons.exception.BaseException;

public class StaffPasswordException extends BaseException {

    public StaffPasswordException() {
        super("00000001", "帐号或密码错误");
    }
}

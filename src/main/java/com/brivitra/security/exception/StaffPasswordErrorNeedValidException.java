/*
 * Signals a wrong account or password; it shares its message with StaffPasswordException but
 * carries a distinct code.
 */
package com.brivitra.security.exception;

import com.brivitra.commons.exception.BaseException;

public class StaffPasswordErrorNeedValidException extends BaseException {

    public StaffPasswordErrorNeedValidException() {
        super("00000009", "帐号或密码错误");
    }
}

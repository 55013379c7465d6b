/*
 * Signals that the account's password has been changed, using a fixed BaseException code and
 * message.
 */
package com.brivitra.security.exception;

import com.brivitra.commons.exception.BaseException;

public class PasswordIsModifiedException extends BaseException {

    public PasswordIsModifiedException() {
        super("00000008", "帐号密码已被修改");
    }
}

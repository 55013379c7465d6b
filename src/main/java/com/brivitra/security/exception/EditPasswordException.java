/*
 * Signals that the supplied original password is wrong, passing a fixed code and message to
 * BaseException.
 */
package com.brivitra.security.exception;

import com.brivitra.commons.exception.BaseException;

public class EditPasswordException extends BaseException {

    public EditPasswordException() {
        super("00000007", "原密码错误");
    }
}

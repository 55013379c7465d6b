/*
 * Signals that the new password equals the original one, with a fixed BaseException code and
 * message.
 */
package com.brivitra.security.exception;

import com.brivitra.commons.exception.BaseException;

public class SamePasswordException extends BaseException {

    public SamePasswordException() {
        super("00000011", "原密码与新密码相同");
    }
}

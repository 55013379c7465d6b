/*
 * Signals that the account has been disabled; the constructor passes a fixed code and message to
 * BaseException.
 */
package com.brivitra.security.exception;

import com.brivitra.commons.exception.BaseException;

/**
 * <p>
 * Description: 帐号被禁用
 * </p>
 *
 *
 */
public class StaffDisableException extends BaseException {

    public StaffDisableException() {
        super("00000019", "帐号已被禁用");
    }
}

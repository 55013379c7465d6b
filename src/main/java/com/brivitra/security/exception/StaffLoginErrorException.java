/*
 * Signals an account that was entered wrongly or is disabled, with one fixed code and message.
 */
package com.brivitra.security.exception;

import com.brivitra.commons.exception.BaseException;

public class StaffLoginErrorException extends BaseException {

    public StaffLoginErrorException() {
        super("00000004", "帐号输入错误或被禁用");
    }
}

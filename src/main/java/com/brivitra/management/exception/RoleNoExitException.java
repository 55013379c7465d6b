/*
 * Raised under code role:02 when the requested role cannot be found.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class RoleNoExitException extends BaseException {
    public RoleNoExitException() {
        super("role:02", "该角色不存在");
    }

}

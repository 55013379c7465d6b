/*
 * Business error role:02, whose message says the role does not exist.
 */
package com.brivitra.magellan.service.exception;

import com.brivitra.commons.exception.BaseException;

/**
 * No role answers the lookup.
 */
public class MageRoleNoExitException extends BaseException {

    public MageRoleNoExitException() {
        super("role:02", "角色不存在");
    }
}

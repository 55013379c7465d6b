/*
 * Reports a role that has not been initialized yet, under code "role:03".
 */
package com.brivitra.system.exception;

import com.brivitra.commons.exception.BaseException;

public class RoleNoInitException extends BaseException{
    public RoleNoInitException() {
        super("role:03", "该角色未初始化");
    }
}

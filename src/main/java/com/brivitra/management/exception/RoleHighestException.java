/*
 * Raised under code role:01 when a highest-privilege administrator role already exists.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class RoleHighestException extends BaseException {
    public RoleHighestException(){
        super("role:01", " 最高权限管理员已存在，请勿重复操作");
    }
}

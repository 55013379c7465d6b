/*
 * Reports that the role and the feature are already linked, under code "role-component:01".
 */
package com.brivitra.system.exception;

import com.brivitra.commons.exception.BaseException;

public class RoleHadComponentException extends BaseException {

    public RoleHadComponentException() {
        super("role-component:01",  "该角色与该功能已存在关联关系");
    }
}

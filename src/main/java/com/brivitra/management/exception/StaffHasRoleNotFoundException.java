/*
 * Thrown when a staff member has no role assigned; error code staff:03.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class StaffHasRoleNotFoundException extends BaseException {
    public StaffHasRoleNotFoundException() {
        super("staff:03", "该员工未分配角色");
    }
}

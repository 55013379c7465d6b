/*
 * Error staff:02, whose message says this staff member has been disabled.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class StaffDisabledException extends BaseException {
    public StaffDisabledException() {
        super("staff:02", "该员工已被禁用");
    }
}

/*
 * Thrown when the staff member does not exist; error code staff:01.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class StaffNotFoundException extends BaseException {
    public StaffNotFoundException() {
        super("staff:01", "该员工不存在");
    }
}

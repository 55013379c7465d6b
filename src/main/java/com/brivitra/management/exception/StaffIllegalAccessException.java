/*
 * Thrown when the caller may not act on this staff member; code staff:04.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class StaffIllegalAccessException extends BaseException {
    public StaffIllegalAccessException() {
        super("staff:04", "无权操作该员工");
    }
}

/*
 * Thrown when the chosen staff username already exists; error code staff:05.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class StaffSamePlatformUsernameException extends BaseException {
    public StaffSamePlatformUsernameException() {
        super("staff:05", "用户名已存在");
    }
}

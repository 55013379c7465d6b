/*
 * Thrown when a sub-agent username already exists; error code sub-agent:04, unlike the staff one.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class SubAgentUsernameExitException extends BaseException {
    public SubAgentUsernameExitException() {
        super("sub-agent:04", "用户名已存在");
    }
}

/*
 * Error agent:04, whose message says the username already exists.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class AgentUsernameExitException extends BaseException {
    public AgentUsernameExitException() {
        super("agent:04", "用户名已存在");
    }
}

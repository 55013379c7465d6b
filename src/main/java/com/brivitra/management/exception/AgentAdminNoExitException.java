/*
 * Error agent:03, whose message says the agent administrator does not exist.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class AgentAdminNoExitException extends BaseException {
    public AgentAdminNoExitException() {
        super("agent:03", "运营商管理员不存在");
    }
}

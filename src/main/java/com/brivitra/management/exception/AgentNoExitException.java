/*
 * Error agent:01, whose message says this agent does not exist.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class AgentNoExitException extends BaseException {
    public AgentNoExitException() {
        super("agent:01", "该运营商不存在");
    }
}

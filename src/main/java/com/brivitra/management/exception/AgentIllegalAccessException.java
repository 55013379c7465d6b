/*
 * Error agent:05, whose message says the caller has no right to operate this agent.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class AgentIllegalAccessException extends BaseException {
    public AgentIllegalAccessException() {
        super("agent:05", "无权操作该运营商");
    }
}

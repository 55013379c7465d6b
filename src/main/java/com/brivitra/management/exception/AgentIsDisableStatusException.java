/*
 * Error agent:02, whose message says the agent is already in the requested enabled or disabled
 * state.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class AgentIsDisableStatusException extends BaseException {
    public AgentIsDisableStatusException() {
        super("agent:02", "运营商已是该启用/禁用状态");
    }
}

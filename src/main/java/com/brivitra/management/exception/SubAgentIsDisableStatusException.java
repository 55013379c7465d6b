/*
 * Thrown when a sub-agent already has the requested enabled or disabled status; code sub-agent:02.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class SubAgentIsDisableStatusException extends BaseException {
    public SubAgentIsDisableStatusException() {
        super("sub-agent:02", "渠道商已是该启用/禁用状态");
    }
}

/*
 * Thrown when the sub-agent's administrator does not exist; error code sub-agent:03.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class SubAgentAdminNoExitException extends BaseException {
    public SubAgentAdminNoExitException() {
        super("sub-agent:03", "渠道商管理员不存在");
    }
}

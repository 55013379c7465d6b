/*
 * Thrown when the sub-agent does not exist; error code sub-agent:01.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class SubAgentNoExitException extends BaseException {
    public SubAgentNoExitException() {
        super("sub-agent:01", "该渠道商不存在");
    }
}

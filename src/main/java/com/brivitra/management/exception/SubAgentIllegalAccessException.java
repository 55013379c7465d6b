/*
 * Thrown when the caller may not act on this sub-agent; code sub-agent:05.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class SubAgentIllegalAccessException extends BaseException {
    public SubAgentIllegalAccessException() {
        super("sub-agent:05", "无权操作该渠道商");
    }
}

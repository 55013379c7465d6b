/*
 * Thrown when the current review status forbids the operation; code sub-agent:06.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class StatusErrorException extends BaseException {
    public StatusErrorException() {
        super("sub-agent:06", "当前审核状态不允许该操作");
    }
}

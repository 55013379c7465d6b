/*
 * Wraps a caller-supplied message under the fixed code commission-settlement:01.
 */
package com.brivitra.datacenter.exception;

import com.brivitra.commons.exception.BaseException;

public class TimeException  extends BaseException {
    public TimeException(String errMsg) {
        super("commission-settlement:01", errMsg);
    }
}

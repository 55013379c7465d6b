/*
 * Raised with code pay:08 and a fixed message meaning "parameter error"; the constructor takes no
 * arguments.
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class ArgumentWrongException extends BaseException {
    public ArgumentWrongException() {
        super("pay:08", "参数错误");
    }
}

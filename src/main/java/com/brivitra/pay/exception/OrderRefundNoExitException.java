/*
 * Raised with code pay:06 and a message meaning "this refund order does not exist".
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class OrderRefundNoExitException extends BaseException {
    public OrderRefundNoExitException() {
        super("pay:06", "该退款单不存在");
    }
}

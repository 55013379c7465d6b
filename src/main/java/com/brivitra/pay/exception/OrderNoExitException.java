/*
 * Raised with code pay:05 and a message meaning "this order does not exist".
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class OrderNoExitException extends BaseException {
    public OrderNoExitException() {
        super("pay:05", "该订单不存在");
    }
}

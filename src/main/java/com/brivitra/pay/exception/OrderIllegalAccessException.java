/*
 * Raised with code pay:07 and a message meaning "no permission to operate on this order".
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class OrderIllegalAccessException extends BaseException {
    public OrderIllegalAccessException() {
        super("pay:07", "无权操作该订单");
    }
}

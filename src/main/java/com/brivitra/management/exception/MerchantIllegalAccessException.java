/*
 * Error merchant:04, whose message says the caller may not operate this merchant.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class MerchantIllegalAccessException extends BaseException {
    public MerchantIllegalAccessException() {
        super("merchant:04", "无权操作该商户");
    }
}

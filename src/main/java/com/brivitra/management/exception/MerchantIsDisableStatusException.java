/*
 * Error merchant:02, whose message says the merchant is already in the requested enabled or
 * disabled state.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class MerchantIsDisableStatusException extends BaseException {
    public MerchantIsDisableStatusException() {
        super("merchant:02", "商户已是该启用/禁用状态");
    }
}

/*
 * Error merchant-config:03, whose message is the given field name followed by a format-error
 * suffix.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class MerchantConfigRegularException extends BaseException {
    public MerchantConfigRegularException(String fieldName) {
        super("merchant-config:03", fieldName + "格式错误");
    }
}

/*
 * Thrown when the caller may not act on this store; code store:03.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class StoreIllegalAccessException extends BaseException {
    public StoreIllegalAccessException() {
        super("store:03", "无权操作该门店");
    }
}

/*
 * Thrown when the store does not exist; error code store:01.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class StoreNoExitException extends BaseException {
    public StoreNoExitException() {
        super("store:01", "该门店不存在");
    }
}

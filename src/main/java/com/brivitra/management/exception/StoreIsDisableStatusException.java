/*
 * Thrown when a store already has the requested enabled or disabled status; code store:02.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class StoreIsDisableStatusException extends BaseException {
    public StoreIsDisableStatusException() {
        super("store:02", "门店已是该启用/禁用状态");
    }
}

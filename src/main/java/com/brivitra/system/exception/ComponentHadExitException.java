/*
 * Reports a feature that already exists, under code "component:02", and warns against repeating
 * the operation.
 */
package com.brivitra.system.exception;

import com.brivitra.commons.exception.BaseException;

public class ComponentHadExitException extends BaseException {
    public ComponentHadExitException() {
        super("component:02",  " 该功能已存在，请勿重复操作");
    }
}

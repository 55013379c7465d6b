/*
 * Reports an interface URL that already exists, under code "interface:01", and warns against
 * repeating the operation.
 */
package com.brivitra.system.exception;

import com.brivitra.commons.exception.BaseException;

public class InterfaceHadExitException extends BaseException {
    public InterfaceHadExitException() {
        super("interface:01",  " 接口URL已存在，请勿重复操作");
    }
}

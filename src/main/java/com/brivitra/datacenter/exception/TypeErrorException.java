/*
 * Signals that a wrong type was passed, with code index:01.
 */
package com.brivitra.datacenter.exception;

import com.brivitra.commons.exception.BaseException;

public class TypeErrorException extends BaseException {
    public TypeErrorException(){
        super("index:01","类型传入错误");
    }
}

/*
 * Reports a missing interface under code "interface:02". Here the exists/missing numbering is the
 * reverse of the component pair.
 */
package com.brivitra.system.exception;

import com.brivitra.commons.exception.BaseException;

public class InterfaceNoExitException extends BaseException {
    public InterfaceNoExitException () {
        super("interface:02",  " 该接口不存在");
    }
}

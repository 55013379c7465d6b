/*
 * Reports a failed global sequence lookup as code 00000013, showing users a retry-later message.
 */
package com.brivitra.util.exception;

import com.brivitra.commons.exception.BaseException;

/**
 * 功能描述: 获取全局序号异常
 */
public class SequenceGeneratorException extends BaseException {

    public SequenceGeneratorException() {
        super("00000013", "系统繁忙，请稍后再试");
    }
}

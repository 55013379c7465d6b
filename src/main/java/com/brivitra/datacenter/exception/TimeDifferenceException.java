/*
 * Signals a time span over 31 days, using fixed code index:02.
 */
package com.brivitra.datacenter.exception;

import com.brivitra.commons.exception.BaseException;

public class TimeDifferenceException extends BaseException {
    public TimeDifferenceException(){
        super("index:02","时间差最长不能超过31天");
    }
}

/*
 * A plain mutable bean: a new Result starts with success false and errCode, errMsg and data null
 * until setters fill them. A passing result therefore needs an explicit setSuccess(true), and a
 * failed one carries its reason in errCode and errMsg.
 */
package com.brivitra.microservice.common;

/**
 * Response envelope {success, errCode, errMsg, data} of the aggregation platform.
 */
public class Result<T> {

    private boolean success;

    private String errCode;

    private String errMsg;

    private T data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

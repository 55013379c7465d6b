/*
 * error builds a failed Result carrying the given code and message, with data left null; the type
 * parameter lets it match any expected Result type.
 */
package com.brivitra.microservice.common;

/**
 * Builds Result envelopes.
 */
public final class ResultUtils {

    private ResultUtils() {
    }

    public static <T> Result<T> error(String errCode, String errMsg) {
        Result<T> result = new Result<>();
        result.setSuccess(false);
        result.setErrCode(errCode);
        result.setErrMsg(errMsg);
        return result;
    }
}

package com.brivitra.commons.exception;

/**
 * Unchecked business error carrying an error code and a message for the caller.
 */
public class BaseException extends RuntimeException {

    private final String code;

    public BaseException(String message) {
        this(null, message);
    }

    public BaseException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

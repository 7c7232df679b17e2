/*
 * Unchecked exception that pairs a message with a string error code. The ErrorEnum constructor
 * copies both values from an enum constant, and getCode hands the code on to whatever builds the
 * error answer.
 */
package com.stdp.hdf.wf.common.core.exception;

/**
 * 业务异常基类，携带错误码
 */
public class BaseException extends RuntimeException {

    /**
     * Final and set only by the constructors, so an exception's code never changes after it is
     * thrown.
     */
    private final String code;

    public BaseException(String code, String message) {
        super(message);
        this.code = code;
    }

    public BaseException(ErrorEnum errorEnum) {
        this(errorEnum.getCode(), errorEnum.getMessage());
    }

    public String getCode() {
        return code;
    }
}

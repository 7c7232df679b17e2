/*
 * Fixed pairs of a string code and a message for errors raised by the framework itself.
 * BaseException(ErrorEnum) reads both, so a constant's code becomes the exception's code
 * unchanged, for example "404" for RUSULT_EMPTY_ERROR.
 */
package com.stdp.hdf.wf.common.core.exception;

/**
 * 框架错误码与错误信息
 */
public enum ErrorEnum {
    RUSULT_EMPTY_ERROR("404", "无响应数据！"),
    NOTHROWABLE_ERROR("500", "请求处理异常，无异常信息！");

    private final String code;
    private final String message;

    ErrorEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Unchecked business exception that always carries code "400", thrown for invalid request input
 * such as a missing required body key.
 */
package com.stdp.hdf.wf.common.core.exception;

/**
 * 请求参数异常，ExceptionAdvice以400应答
 */
public class BadArgumentException extends BaseException {

    public BadArgumentException(String message) {
        super("400", message);
    }
}

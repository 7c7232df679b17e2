/*
 * A BaseException standing in for an error dispatch that has no real exception. It carries
 * Spring's error-attribute map and a fixed help text. Its message appends the map as JSON, so logs
 * and problem details show the original error attributes.
 */
package com.zenvania.hdf.wf.common.web.exception;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.stdp.hdf.wf.common.core.exception.BaseException;
import com.stdp.hdf.wf.common.core.exception.ErrorEnum;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoThrowableException extends BaseException {

    private final static Logger log = LoggerFactory.getLogger(NoThrowableException.class);
    /**
     * map格式的异常信息，包含了详细的异常描述
     */
    private Map<String, Object> errorBody;
    /**
     * 与异常相关的帮助信息
     */
    private String helpMsg = "遇到此类异常，请把此类异常信息抄送至框架开发人员！";

    /**
     * Leaves errorBody null, so getMessage then adds only the label with empty JSON.
     */
    public NoThrowableException() {
        super(ErrorEnum.NOTHROWABLE_ERROR);
    }

    public NoThrowableException(Map<String, Object> errorBody) {
        super(ErrorEnum.NOTHROWABLE_ERROR);
        setErrorBody(errorBody);
    }

    public Map<String, Object> getErrorBody() {
        return errorBody;
    }

    public void setErrorBody(Map<String, Object> errorBody) {
        this.errorBody = errorBody;
    }

    public String getHelpMsg() {
        return helpMsg;
    }

    /**
     * Serializes errorBody with a new ObjectMapper on each call. If that fails, the warning is
     * logged and the JSON part stays empty. For a parent message "m" and body {status=404}, the
     * result is "m:  异常参数信息：{"status":404}", with two spaces after the colon.
     */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        String errorBodyStr = "";
        if (null != errorBody) {
            try {
                // 把map类型异常信息转成json字符串
                errorBodyStr = new ObjectMapper().writeValueAsString(errorBody);
            } catch (JsonProcessingException e) {
                log.warn("NoThrowableException.errorBody 转json失败", e);
            }
        }
        String printMsg = " 异常参数信息：" + errorBodyStr;
        if (null != message) {
            message += ": " + printMsg;
        } else {
            message = printMsg;
        }
        return message;
    }

}

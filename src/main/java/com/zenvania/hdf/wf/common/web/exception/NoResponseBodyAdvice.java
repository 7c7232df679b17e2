/*
 * Sees every response body just before it is written. A null result from a method that declares a
 * return value is turned into NoResponseResultException; void methods and non-null bodies pass
 * through unchanged.
 */
package com.zenvania.hdf.wf.common.web.exception;

import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 有返回类型的接口返回null时抛出NoResponseResultException，由ExceptionAdvice以404应答
 */
@ControllerAdvice
public class NoResponseBodyAdvice implements ResponseBodyAdvice<Object> {

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Applies to every handler and converter, so every body goes through the null check in
        // beforeBodyWrite.
        return true;
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {
        // void handlers are exempt: a delete returning nothing still answers 200 with an empty
        // body, while a lookup that returns null raises the exception.
        if (body == null && returnType.getParameterType() != void.class) {
            throw new NoResponseResultException();
        }
        return body;
    }
}

/*
 * Binds several handler parameters from one JSON request body. Each @MultiRequestBody parameter
 * takes one top-level key, and Jackson converts that node to the parameter's full generic type.
 * Only the first parameter in a request reads the input stream; the parsed tree is stored as a
 * request attribute and reused by the others, because the stream cannot be read twice. A missing
 * key or a JSON null fails with BadArgumentException when required, and otherwise gives null.
 */
package com.zenvania.hdf.wf.common.web.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.stdp.hdf.wf.common.core.exception.BadArgumentException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Resolver for {@link MultiRequestBody} arguments: the JSON body is parsed once per request.
 **/
public class MultiRequestBodyResolver implements HandlerMethodArgumentResolver {

    /**
     * Prefixed with the class name so the cached tree does not clash with other request
     * attributes.
     */
    private static final String JSON_BODY_ATTRIBUTE = MultiRequestBodyResolver.class.getName() + ".JSON_BODY";

    private final ObjectMapper objectMapper;

    public MultiRequestBodyResolver(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(MultiRequestBody.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        MultiRequestBody multiRequestBody = parameter.getParameterAnnotation(MultiRequestBody.class);
        // A blank value falls back to the parameter name, e.g. @MultiRequestBody String note reads
        // the key "note".
        String key = StringUtils.hasText(multiRequestBody.value()) ? multiRequestBody.value() : parameter.getParameterName();

        JsonNode value = getJsonBody(webRequest).get(key);
        // An explicit JSON null counts as missing, so {"note":null} on a required parameter fails
        // the same way as a body with no note key.
        if (value == null || value.isNull()) {
            if (multiRequestBody.required()) {
                throw new BadArgumentException("请求体缺少参数：" + key);
            }
            return null;
        }
        // constructType keeps the generics, so a List<Order> parameter gets Order elements, not
        // plain maps.
        return objectMapper.convertValue(value, objectMapper.constructType(parameter.getGenericParameterType()));
    }

    private JsonNode getJsonBody(NativeWebRequest webRequest) throws IOException {
        JsonNode body = (JsonNode) webRequest.getAttribute(JSON_BODY_ATTRIBUTE, RequestAttributes.SCOPE_REQUEST);
        // First resolution in this request parses the stream; the attribute is request-scoped, so
        // the cached tree ends with the request.
        if (body == null) {
            body = objectMapper.readTree(webRequest.getNativeRequest(HttpServletRequest.class).getInputStream());
            webRequest.setAttribute(JSON_BODY_ATTRIBUTE, body, RequestAttributes.SCOPE_REQUEST);
        }
        return body;
    }
}

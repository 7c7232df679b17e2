/*
 * An MVC configurer, applied when WebApplicationInitializer is on the classpath, that customizes
 * request binding. It imports NoResponseBodyAdvice and SecurityProblemSupport. It adds two
 * argument resolvers, built from the injected ObjectMapper and WfProperties. It registers
 * IEnumStringConvertFactory so that request strings can bind to IEnum enum parameters.
 */
package com.zenvania.hdf.wf.common.web.autoconfigure;

import com.zenvania.hdf.wf.common.web.IEnumStringConvertFactory;
import com.zenvania.hdf.wf.common.web.exception.NoResponseBodyAdvice;
import com.zenvania.hdf.wf.common.web.request.MultiRequestBodyResolver;
import com.zenvania.hdf.wf.common.web.request.PageHandlerMethodArgumentResolver;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.stdp.hdf.wf.common.core.prop.WfProperties;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.format.FormatterRegistry;
import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.zalando.problem.spring.web.advice.security.SecurityProblemSupport;

/**
 * 功能说明：自定义Web自动配置的入口
 */
@Configuration
@ConditionalOnClass(WebApplicationInitializer.class)
@AutoConfigureBefore(ErrorMvcAutoConfiguration.class)
@Import({NoResponseBodyAdvice.class, SecurityProblemSupport.class})
public class WfWebAutoConfiguration implements WebMvcConfigurer {
    @Autowired
    private WfProperties wfProperties;
    @Autowired
    private ObjectMapper objectMapper;

    /**
     * HandlerMethodArgumentResolver扩展
     */
    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        // Resolvers added here are consulted after Spring MVC's built-in ones, so a parameter that
        // a built-in resolver already claims never reaches them.
        resolvers.add(new MultiRequestBodyResolver(objectMapper));
        resolvers.add(new PageHandlerMethodArgumentResolver(wfProperties));
    }

    /**
     * 增加IEnum对象接口的自动转换
     *
     * @param registry FormatterRegistry
     */
    @Override
    public void addFormatters(FormatterRegistry registry) {
        // With this factory registered, a request parameter "1" binds to the IEnum constant whose
        // getValue() prints as 1, and a blank parameter binds as null.
        registry.addConverterFactory(new IEnumStringConvertFactory());
    }
}

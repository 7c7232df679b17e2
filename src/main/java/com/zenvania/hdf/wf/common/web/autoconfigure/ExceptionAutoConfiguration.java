/*
 * Registers error-handling beans for servlet MVC applications and runs before Spring Boot's error
 * MVC auto-configuration, so the beans here take effect first when no other beans of the same kind
 * exist. Which exception advice is built depends on whether Spring Security's
 * AuthenticationException class is on the classpath: without it the plain ExceptionAdvice is
 * built, with it SecurityExceptionAdvice. It also adds the Jackson modules for Problem bodies and
 * constraint-violation problems. It registers a WfErrorController that is handed the
 * ExceptionAdvice bean, the error attributes, the server properties and any error view resolvers.
 */
package com.zenvania.hdf.wf.common.web.autoconfigure;

import com.zenvania.hdf.wf.common.web.controller.WfErrorController;
import com.zenvania.hdf.wf.common.web.exception.ExceptionAdvice;
import com.zenvania.hdf.wf.common.web.exception.SecurityExceptionAdvice;

import java.util.List;

import javax.servlet.Servlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.SearchStrategy;
import org.springframework.boot.autoconfigure.web.ResourceProperties;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcProperties;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorViewResolver;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.error.DefaultErrorAttributes;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.zalando.problem.ProblemModule;
import org.zalando.problem.violations.ConstraintViolationProblemModule;

@Configuration
@ConditionalOnClass({Servlet.class, DispatcherServlet.class})
@AutoConfigureBefore({ErrorMvcAutoConfiguration.class, WebMvcConfigurationSupport.class})
@EnableConfigurationProperties({ServerProperties.class, ResourceProperties.class, WebMvcProperties.class})
public class ExceptionAutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(ExceptionAutoConfiguration.class);

    // Both conditions must hold: no ExceptionAdvice bean may exist yet, and the Security class
    // must be absent.
    @Bean
    @ConditionalOnMissingBean(ExceptionAdvice.class)
    @ConditionalOnMissingClass("org.springframework.security.core.AuthenticationException")
    ExceptionAdvice exceptionAdvice() {
        log.debug("HDF-WF 异常处理不包含SecurityAdviceTrait!");
        return new ExceptionAdvice();
    }

    /**
     * Jackson modules that write Problem bodies as problem documents.
     */
    @Bean
    public ProblemModule problemModule() {
        return new ProblemModule();
    }

    @Bean
    public ConstraintViolationProblemModule constraintViolationProblemModule() {
        return new ConstraintViolationProblemModule();
    }

    // SearchStrategy.CURRENT checks only this context, so an ErrorAttributes bean in a parent
    // context does not suppress this one.
    @Bean
    @ConditionalOnMissingBean(value = ErrorAttributes.class, search = SearchStrategy.CURRENT)
    public DefaultErrorAttributes errorAttributes(ServerProperties serverProperties) {
        // Whether the exception class name appears in error attributes follows
        // server.error.include-exception.
        return new DefaultErrorAttributes(serverProperties.getError().isIncludeException());
    }

    // This needs an ExceptionAdvice bean in the context in order to be created.
    @Bean
    @ConditionalOnMissingBean(value = ErrorController.class, search = SearchStrategy.CURRENT)
    public WfErrorController wfErrorController(ExceptionAdvice exceptionAdvice,
                                             ErrorAttributes errorAttributes,
                                             ServerProperties serverProperties,
                                             List<ErrorViewResolver> errorViewResolvers) {
        return new WfErrorController(exceptionAdvice, errorAttributes, serverProperties, errorViewResolvers);
    }

    // This mirrors the plain advice: it is built only when the Security class is present and no
    // SecurityExceptionAdvice bean exists yet.
    @Bean
    @ConditionalOnMissingBean(SecurityExceptionAdvice.class)
    @ConditionalOnClass(name = "org.springframework.security.core.AuthenticationException")
    SecurityExceptionAdvice securityExceptionAdvice() {
        log.debug("HDF-WF 异常处理包含SecurityAdviceTrait!");
        return new SecurityExceptionAdvice();
    }
}

/*
 * A component that extends ExceptionAdvice's problem handling to Spring Security's authentication
 * and access-denied exceptions through SecurityAdviceTrait.
 */
package com.zenvania.hdf.wf.common.web.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.zalando.problem.spring.web.advice.security.SecurityAdviceTrait;

@Component
public class SecurityExceptionAdvice extends ExceptionAdvice implements SecurityAdviceTrait {

    private final static Logger log = LoggerFactory.getLogger(SecurityExceptionAdvice.class);

}

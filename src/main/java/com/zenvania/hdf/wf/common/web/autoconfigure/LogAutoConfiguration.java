/*
 * Enables binding of WfProperties and registers a LoggingFilter only when the property
 * enable-request-logging is "true".
 */
package com.zenvania.hdf.wf.common.web.autoconfigure;

import com.zenvania.hdf.wf.common.web.filter.LoggingFilter;
import com.stdp.hdf.wf.common.core.prop.WfProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(WfProperties.class)
public class LogAutoConfiguration {
    @Bean
    @ConditionalOnProperty(name = "enable-request-logging", havingValue = "true")
    public LoggingFilter loggingFilter() {
        return new LoggingFilter();
    }
}

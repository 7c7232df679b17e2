/*
 * Keeps the ApplicationContext that Spring passes to this ApplicationContextAware bean in a static
 * field, so code outside Spring can look up beans. getApplicationContext returns null until Spring
 * has called the setter.
 */
package com.stdp.hdf.wf.common.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * ApplicationContext上下文持有者
 */
public class ApplicationContextUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        ApplicationContextUtil.applicationContext = applicationContext;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}

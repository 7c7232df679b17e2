/*
 * Swaps in, through WebMvcRegistrations, a RequestMappingHandlerMapping that narrows which beans
 * count as web handlers. It also registers a message source that loads Spring Security's message
 * bundle, and exposes an ApplicationContextUtil bean.
 */
package com.zenvania.hdf.wf.common.web.autoconfigure;

import com.stdp.hdf.wf.common.core.util.ApplicationContextUtil;

import org.springframework.boot.autoconfigure.web.servlet.WebMvcRegistrations;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Configuration
public class WebMvcCustomConfigure {
    @Bean
    public WebMvcRegistrations feignWebRegistrantions() {
        return new WebMvcRegistrations() {
            @Override
            public RequestMappingHandlerMapping getRequestMappingHandlerMapping() {
                return new CustomRequestMappingHandlerMapping();
            }
        };
    }

    /**
     * 实现RequestMappingHandlerMapping扩展子类，只使用@Controller或@RestController作为Web层Handler。
     */
    private static class CustomRequestMappingHandlerMapping extends RequestMappingHandlerMapping {
        @Override
        protected boolean isHandler(Class<?> beanType) {
            // A type with @RequestMapping but no controller stereotype is not registered as a
            // handler, even where the base mapping would accept it. hasAnnotation also sees
            // meta-annotations, so @RestController alone satisfies this check.
            if (AnnotatedElementUtils.hasAnnotation(beanType, RequestMapping.class)) {
                return (AnnotatedElementUtils.hasAnnotation(beanType, Controller.class) ||
                        AnnotatedElementUtils.hasAnnotation(beanType, RestController.class)) && super.isHandler(beanType);
            } else {
                // Types without @RequestMapping fall back to the default handler detection.
                return super.isHandler(beanType);
            }
        }
    }

    @Bean
    public ReloadableResourceBundleMessageSource messageSource() {
        ReloadableResourceBundleMessageSource source = new ReloadableResourceBundleMessageSource();
        // Only Spring Security's classpath bundle is added, so other message codes resolve only if
        // more basenames are added.
        source.addBasenames("classpath:org/springframework/security/messages");

        return source;
    }

    /**
     * ApplicationContext上下文持有者
     */
    @Bean
    public ApplicationContextUtil applicationContextUtil() {
        return new ApplicationContextUtil();
    }
}

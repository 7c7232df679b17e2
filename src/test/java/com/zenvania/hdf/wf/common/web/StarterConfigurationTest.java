/*
 * Checks what the auto-configurations register in the example application. Only controllers serve
 * mappings, Spring Security's messages resolve, and ApplicationContextUtil holds the running
 * context. Mapper calls are logged with their signature and arguments. A bare context without the
 * needed properties must register neither the logging filter nor the mapper aspect.
 */
package com.zenvania.hdf.wf.common.web;

import com.stdp.hdf.wf.common.core.util.ApplicationContextUtil;
import com.zenvania.hdf.wf.common.web.aspect.MapperAspect;
import com.zenvania.hdf.wf.common.web.autoconfigure.LogAutoConfiguration;
import com.zenvania.hdf.wf.common.web.filter.LoggingFilter;
import com.zenvania.hdf.wf.example.ExampleApplication;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationContext;
import org.springframework.test.web.servlet.MockMvc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * What the auto-configurations register in the example, and what they leave out without their settings.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class StarterConfigurationTest {
    @Autowired
    private MockMvc mvc;
    @Autowired
    private ApplicationContext context;

    @Test
    void onlyControllersServeRequestMappings() throws Exception {
        // /hidden must answer 404 while /orders answers 200, so a mapping outside a controller is
        // not served.
        mvc.perform(get("/hidden")).andExpect(status().isNotFound());
        mvc.perform(get("/orders")).andExpect(status().isOk());
    }

    @Test
    void messageSourceResolvesSpringSecurityMessages() {
        // Spring Security's message key must resolve in English, so its message bundle is part of
        // the context's MessageSource.
        assertThat(context.getMessage("AbstractAccessDecisionManager.accessDenied", null, Locale.ENGLISH))
                .isEqualTo("Access is denied");
    }

    @Test
    void applicationContextUtilHandsBackTheRunningContext() {
        // isSameAs checks identity: the static holder must return the very context the test runs
        // in.
        assertThat(ApplicationContextUtil.getApplicationContext()).isSameAs(context);
    }

    @Test
    void mapperCallsAreLogged(CapturedOutput output) throws Exception {
        // status=1 must reach OrderMapper.selectList as the enum value CREATED, and the log must
        // show the method signature and the argument list.
        mvc.perform(get("/orders?status=1")).andExpect(status().isOk());
        assertThat(output.getOut()).contains("调用Mapper方法：List com.zenvania.hdf.wf.example.OrderMapper.selectList(OrderStatus)，参数：[CREATED]");
    }

    @Test
    void withoutTheirPropertiesNoFilterOrAspectIsRegistered() {
        // Only these two configurations and no properties: the context starts, but neither
        // LoggingFilter nor MapperAspect is registered.
        new WebApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(LogAutoConfiguration.class, MapperAspect.class))
                .run(ctx -> assertThat(ctx).hasNotFailed().doesNotHaveBean(LoggingFilter.class).doesNotHaveBean(MapperAspect.class));
    }
}

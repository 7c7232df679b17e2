/*
 * Checks how failures become HTTP answers. Controller exceptions give problem JSON with title,
 * status, detail, instance and code. Validation errors list the offending fields. Security
 * exceptions answer 403 or 401, both through MVC and through SecurityProblemSupport.commence
 * directly. Unmapped paths are answered by the error controller according to the Accept header. A
 * context without Spring Security must still start, with ExceptionAdvice but without
 * SecurityExceptionAdvice.
 */
package com.zenvania.hdf.wf.common.web;

import com.zenvania.hdf.wf.common.web.autoconfigure.ExceptionAutoConfiguration;
import com.zenvania.hdf.wf.common.web.exception.ExceptionAdvice;
import com.zenvania.hdf.wf.common.web.exception.SecurityExceptionAdvice;
import com.zenvania.hdf.wf.example.ExampleApplication;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.FilteredClassLoader;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.test.web.servlet.MockMvc;
import org.zalando.problem.spring.web.advice.security.SecurityProblemSupport;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Real server on a random port, so TestRestTemplate can reach the error controller, while MockMvc
 * covers the controller-level cases.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class ErrorAnswerTest {
    @Autowired
    private MockMvc mvc;
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private SecurityProblemSupport securityProblemSupport;

    @Test
    void controllerExceptionsAnswerAsProblems() throws Exception {
        // A BadArgumentException answers 400. Its message becomes detail, its code "400" becomes
        // code, the request path becomes instance, and no stackTrace field is exposed.
        mvc.perform(get("/errors/bad-argument")).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.title").value("请求参数异常！"))
                .andExpect(jsonPath("$.status").value(400))
                .andExpect(jsonPath("$.detail").value("订单号不能为空"))
                .andExpect(jsonPath("$.instance").value("/errors/bad-argument"))
                .andExpect(jsonPath("$.code").value("400"))
                .andExpect(jsonPath("$.stackTrace").doesNotExist());
        // A business exception with its own code answers 500 and keeps that code, E1001, rather
        // than a generic one.
        mvc.perform(get("/errors/business")).andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.detail").value("订单已关闭"))
                .andExpect(jsonPath("$.code").value("E1001"));
        // This failure answers with the generic detail "系统内部异常！" and code "500", not its own
        // message.
        mvc.perform(get("/orders/compare")).andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.detail").value("系统内部异常！"))
                .andExpect(jsonPath("$.code").value("500"));
    }

    @Test
    void invalidBodyNamesTheField() throws Exception {
        // Empty name fails bean validation. detail repeats the title, and the first violation
        // names the field "name".
        mvc.perform(post("/orders").contentType(MediaType.APPLICATION_JSON).content("{\"id\":4,\"name\":\"\"}"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.title").value("请求参数异常！"))
                .andExpect(jsonPath("$.detail").value("请求参数异常！"))
                .andExpect(jsonPath("$.violations[0].field").value("name"));
    }

    @Test
    void securityExceptionsAnswer403And401() throws Exception {
        // Access denied answers 403 with code "403"; the unauthenticated case answers 401 and
        // carries its message as detail.
        mvc.perform(get("/errors/denied")).andExpect(status().isForbidden()).andExpect(jsonPath("$.code").value("403"));
        mvc.perform(get("/errors/unauthenticated")).andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.detail").value("请先登录"));

        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/secured");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Calls the entry point directly, outside MVC. The BadCredentialsException message must
        // become detail, with code "401", in a 401 response.
        securityProblemSupport.commence(request, response, new BadCredentialsException("bad token"));
        assertThat(response.getStatus()).isEqualTo(401);
        assertThat(response.getContentAsString()).contains("\"detail\":\"bad token\"", "\"code\":\"401\"");
    }

    @Test
    void errorControllerAnswersByAcceptedType(CapturedOutput output) {
        HttpHeaders json = new HttpHeaders();
        json.set(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON_VALUE);
        // Unmapped path with Accept JSON: the body must be an errorBody object holding status 404,
        // the path and a helpMsg.
        ResponseEntity<String> problem = rest.exchange("/nowhere", HttpMethod.GET, new HttpEntity<>(json), String.class);
        assertThat(problem.getBody()).contains("\"errorBody\":{", "\"status\":404", "\"path\":\"/nowhere\"", "\"helpMsg\":\"");
        // Captured log output must not contain "Cannot render error page" after the JSON answer.
        assertThat(output.getOut()).doesNotContain("Cannot render error page");

        HttpHeaders html = new HttpHeaders();
        html.set(HttpHeaders.ACCEPT, MediaType.TEXT_HTML_VALUE);
        // Same path with Accept text/html must answer 404 with an HTML page that includes
        // status=404.
        ResponseEntity<String> page = rest.exchange("/nowhere", HttpMethod.GET, new HttpEntity<>(html), String.class);
        assertThat(page.getStatusCodeValue()).isEqualTo(404);
        assertThat(page.getBody()).contains("<html>", "status=404");

        // Under /error/origin-error the answer is JSON that starts with a timestamp field and has
        // a status field.
        assertThat(rest.getForObject("/error/origin-error", String.class)).startsWith("{\"timestamp\":").contains("\"status\":");
    }

    @Test
    void withoutSpringSecurityThePlainAdviceIsGiven() {
        // FilteredClassLoader hides AuthenticationException, so Spring Security looks absent. The
        // context must still start with exactly one ExceptionAdvice and no
        // SecurityExceptionAdvice.
        new WebApplicationContextRunner()
                .withClassLoader(new FilteredClassLoader(AuthenticationException.class))
                .withConfiguration(AutoConfigurations.of(ExceptionAutoConfiguration.class,
                        DispatcherServletAutoConfiguration.class, WebMvcAutoConfiguration.class, ErrorMvcAutoConfiguration.class))
                .run(ctx -> assertThat(ctx).hasNotFailed().hasSingleBean(ExceptionAdvice.class).doesNotHaveBean(SecurityExceptionAdvice.class));
    }
}

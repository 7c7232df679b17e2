/*
 * Serves the servlet error path so that errors outside normal controller handling get the same
 * problem responses as controller exceptions. Browser requests asking for HTML still get Spring
 * Boot's default error page. Any other request reads the stored error, or builds a
 * NoThrowableException from the error attributes when there is none. An Exception then goes
 * through the shared HandlerExceptionResolver, which in Spring MVC reaches @ExceptionHandler
 * methods such as ExceptionAdvice's. Boot's own JSON map stays reachable under /origin-error.
 */
package com.zenvania.hdf.wf.common.web.controller;

import com.zenvania.hdf.wf.common.web.exception.ExceptionAdvice;
import com.zenvania.hdf.wf.common.web.exception.NoThrowableException;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.autoconfigure.web.servlet.error.BasicErrorController;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorViewResolver;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * The placeholder takes server.error.path, falls back to error.path, and ends at /error.
 */
@RequestMapping("${server.error.path:${error.path:/error}}")
public class WfErrorController extends BasicErrorController {

    /**
     * Kept apart from the parent's copy, so that errorJson can read the stored error itself.
     */
    private ErrorAttributes errorAttributes;
    private ExceptionAdvice exceptionAdvice;

    /**
     * Injected after construction; the qualifier picks Spring MVC's composite resolver bean by
     * name.
     */
    @Autowired
    @Qualifier("handlerExceptionResolver")
    private HandlerExceptionResolver resolver;

    public WfErrorController(ExceptionAdvice exceptionAdvice, ErrorAttributes errorAttributes, ServerProperties serverProperties,
                             List<ErrorViewResolver> errorViewResolvers) {
        // The parent takes server.error settings from here, so isIncludeStackTrace and
        // getErrorAttributes follow that configuration.
        super(errorAttributes, serverProperties.getError(), errorViewResolvers);
        this.errorAttributes = errorAttributes;
        this.exceptionAdvice = exceptionAdvice;
    }

    /**
     * The produces condition sends text/html requests here, so every other Accept type falls
     * through to errorJson.
     */
    @Override
    @RequestMapping(produces = MediaType.TEXT_HTML_VALUE)
    public ModelAndView errorHtml(HttpServletRequest request, HttpServletResponse response) {
        return super.errorHtml(request, response);
    }

    /**
     * Has no produces condition, so it takes every error request that errorHtml does not.
     */
    @RequestMapping
    public Object errorJson(HttpServletRequest request, HttpServletResponse response) {
        ServletWebRequest webRequest = new ServletWebRequest(request);
        // Null when the error dispatch carries no exception, for example a status set with
        // sendError.
        Throwable throwable = errorAttributes.getError(webRequest);
        // 不存在Throwable的情况，根据错误属性构造异常
        if (null == throwable) {
            // MediaType.ALL lets the server.error stack-trace setting alone decide whether a trace
            // goes into the body.
            Map<String, Object> body = this.getErrorAttributes(request, isIncludeStackTrace(request, MediaType.ALL));
            // Wrapping the attributes in a BaseException subtype lets the resolver pass it to the
            // BaseException handler like any other business error.
            throwable = new NoThrowableException(body);
        }
        if (throwable instanceof Exception) {
            // An error dispatch has no handler method, so handler is null. resolveException only
            // accepts Exception, so an Error goes straight to handleThrowable.
            // The resolver writes the problem itself and answers with an empty view; null keeps the
            // error page from being rendered over the written answer.
            ModelAndView modelAndView = resolver.resolveException(request, response, null, (Exception) throwable);
            return modelAndView == null || modelAndView.isEmpty() ? null : modelAndView;
        } else {
            // Errors get the trait's catch-all Throwable handling, which answers with a 500
            // problem.
            return exceptionAdvice.handleThrowable(throwable, webRequest);
        }
    }

    /**
     * Remapped to a subpath because the parent maps this method on the bare error path, which
     * errorJson now takes; two handlers on that path would clash.
     */
    @Override
    @RequestMapping("/origin-error")
    public ResponseEntity<Map<String, Object>> error(HttpServletRequest request) {
        return super.error(request);
    }
}

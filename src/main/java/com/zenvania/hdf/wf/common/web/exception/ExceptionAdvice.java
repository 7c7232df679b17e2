/*
 * Turns exceptions into application/problem+json responses through the Zalando Problem traits for
 * general, HTTP, IO, routing and validation errors, plus its own handlers for three project
 * exceptions. Every response that a trait's create builds passes through process. That method
 * rebuilds DefaultProblem and ConstraintViolationProblem bodies with the request URI as instance
 * and a "code" field. For a 500 it replaces the detail with a generic message, or with the text
 * and code of a BaseException found on the request. log chooses the log level from the status
 * class.
 */
package com.zenvania.hdf.wf.common.web.exception;

import com.stdp.hdf.wf.common.core.exception.BadArgumentException;
import com.stdp.hdf.wf.common.core.exception.BaseException;

import java.net.URI;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.NativeWebRequest;
import org.zalando.problem.DefaultProblem;
import org.zalando.problem.Problem;
import org.zalando.problem.ProblemBuilder;
import org.zalando.problem.Status;
import org.zalando.problem.StatusType;
import org.zalando.problem.ThrowableProblem;
import org.zalando.problem.spring.web.advice.general.GeneralAdviceTrait;
import org.zalando.problem.spring.web.advice.http.HttpAdviceTrait;
import org.zalando.problem.spring.web.advice.io.IOAdviceTrait;
import org.zalando.problem.spring.web.advice.routing.RoutingAdviceTrait;
import org.zalando.problem.spring.web.advice.validation.ValidationAdviceTrait;
import org.zalando.problem.violations.ConstraintViolationProblem;
import org.zalando.problem.violations.Violation;

/**
 * 异常处理Advice
 * 设置异常包装返回格式
 **/
@ControllerAdvice
public class ExceptionAdvice implements GeneralAdviceTrait,
        HttpAdviceTrait, IOAdviceTrait, RoutingAdviceTrait, ValidationAdviceTrait {

    /**
     * Named by a fixed string, so SecurityExceptionAdvice's inherited handling logs under this
     * same name.
     */
    private final static Logger log = LoggerFactory.getLogger("ExceptionAdvice");
    private static final String MESSAGE_JAVA = "java";
    private static final String MESSAGE_EXCEPTION = "exception";

    /**
     * A null entity is returned as null. Problem types other than the two rebuilt below go out
     * untouched.
     */
    @Override
    public ResponseEntity<Problem> process(@Nullable ResponseEntity<Problem> entity, NativeWebRequest request) {
        if (entity == null) {
            return null;
        }
        Problem problem = entity.getBody();
        if (problem instanceof ConstraintViolationProblem || problem instanceof DefaultProblem) {
            // The instance is always set to the current request URI, whatever the original problem
            // held.
            ProblemBuilder builder = Problem.builder()
                    .withStatus(problem.getStatus())
                    .withTitle(problem.getTitle())
                    .withDetail(problem.getDetail())
                    .withInstance(URI.create(request.getNativeRequest(HttpServletRequest.class).getRequestURI()));
            if (problem instanceof ConstraintViolationProblem) {
                List<Violation> violations = ((ConstraintViolationProblem) problem).getViolations();
                // Validation failures get fixed title and detail text, and the per-field
                // violations are attached as "violations".
                builder.withTitle("请求参数异常！").withDetail("请求参数异常！").with("violations", violations);
            }
            // The detail and trace are joined into one string: the detail if not blank, then one "
            // at frame" line per stack element, using the platform line separator.
            if (this.showStackTrace()) {
                StackTraceElement[] stackTraceElements = null;

                if (problem instanceof ConstraintViolationProblem) {
                    stackTraceElements = ((ConstraintViolationProblem) problem).getStackTrace();
                } else if (problem instanceof DefaultProblem) {
                    stackTraceElements = ((DefaultProblem) problem).getStackTrace();
                }

                if (stackTraceElements != null) {
                    StringBuilder sb = new StringBuilder();
                    String detail = problem.getDetail();

                    if (StringUtils.isNotBlank(detail)) {
                        sb.append(detail);
                    }
                    String newLine = System.getProperty("line.separator");
                    sb.append(newLine);
                    for (StackTraceElement stackTraceElement : stackTraceElements) {
                        sb.append("    at ");
                        sb.append(stackTraceElement.toString());
                        sb.append(newLine);
                    }
                    // If with fails, the failure is logged and the response still goes out,
                    // without the trace field.
                    try {
                        builder.with("stackTrace", sb.toString());
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
            // A missing status counts as 500. HttpStatus.valueOf needs a code that Spring's enum
            // knows.
            HttpStatus status = HttpStatus.valueOf(Optional.ofNullable(problem.getStatus()).orElse(Status.INTERNAL_SERVER_ERROR).getStatusCode());
            // By default the code is the numeric status, so a 404 problem gets code "404".
            String errorCode = String.valueOf(status.value());
            // Only a 500 hides the original detail. It is replaced by the generic text unless the
            // request's error-exception attribute holds a BaseException, whose own code and
            // message are used.
            if (HttpStatus.INTERNAL_SERVER_ERROR == status) {
                builder.withDetail("系统内部异常！");
                Throwable throwable =
                        (Throwable) request.getNativeRequest(HttpServletRequest.class).getAttribute(RequestDispatcher.ERROR_EXCEPTION);
                if (throwable instanceof BaseException) {
                    errorCode = ((BaseException) throwable).getCode();
                    builder.withDetail(throwable.getMessage());
                    // On an error dispatch with no real exception, the error-attribute map and
                    // help text travel in the body.
                    if (throwable instanceof NoThrowableException) {
                        builder.with("errorBody", ((NoThrowableException) throwable).getErrorBody());
                        builder.with("helpMsg", ((NoThrowableException) throwable).getHelpMsg());
                    }
                }
            }
            builder.with("code", errorCode);
            // Original parameters are copied after "code", so an existing parameter with that name
            // replaces errorCode.
            problem.getParameters().forEach(builder::with);
            ThrowableProblem throwableProblem = builder.build();

            // The original headers and HTTP status are kept; only the body is swapped.
            return new ResponseEntity(throwableProblem, entity.getHeaders(), entity.getStatusCode());
        }
        return entity;
    }

    /**
     * 4xx状态记录请求地址与异常信息（TRACE级别开启时记录完整异常），
     * 5xx状态记录异常栈信息
     *
     * @param throwable 异常
     * @param problem   返回体
     * @param request   请求
     * @param status    状态
     */
    @Override
    public void log(Throwable throwable, Problem problem, NativeWebRequest request, HttpStatus status) {
        // Statuses outside 4xx and 5xx, such as redirects, are not logged at all.
        if (status.is4xxClientError()) {

            if (log.isTraceEnabled()) {
                // With TRACE enabled, a client error is logged at error level with the full
                // throwable. Otherwise only its message is logged, at warn level.
                log.error("{}, {}: {}", ((HttpServletRequest) request.getNativeRequest()).getRequestURI(), status.getReasonPhrase(), throwable);
            } else {
                log.warn("{}, {}: {}", ((HttpServletRequest) request.getNativeRequest()).getRequestURI(), status.getReasonPhrase(),
                        throwable.getMessage());
            }
        } else if (status.is5xxServerError()) {
            log.error(status.getReasonPhrase(), throwable);
        }
    }


    @ExceptionHandler(BadArgumentException.class)
    public ResponseEntity<Problem> handleBadArgument(BadArgumentException ex, @Nonnull NativeWebRequest request) {
        // The status comes from the validation trait's setting, normally 400. The exception
        // message becomes the detail, and process keeps it because the status is not 500.
        Problem problem = Problem.builder()
                .withStatus(defaultConstraintViolationStatus())
                .withTitle("请求参数异常！")
                .withDetail(ex.getMessage())
                .withInstance(URI.create(request.getNativeRequest(HttpServletRequest.class).getRequestURI()))
                .build();
        return create(ex, problem, request);
    }

    @ExceptionHandler(NoResponseResultException.class)
    public ResponseEntity<Problem> handleNoResponseResult(NoResponseResultException ex, @Nonnull NativeWebRequest request) {
        // The second withStatus call replaces the first, so this answers 404 with code "404".
        Problem problem = Problem.builder()
                .withStatus(defaultConstraintViolationStatus())
                .withTitle("无响应数据！")
                .withDetail("无响应数据！")
                .withStatus(Status.NOT_FOUND)
                .withInstance(URI.create(request.getNativeRequest(HttpServletRequest.class).getRequestURI()))
                .build();
        return create(ex, problem, request);
    }

    /**
     * 业务异常处理器，默认返回状态INTERNAL SERVER ERROR
     */
    @ExceptionHandler(BaseException.class)
    public ResponseEntity<Problem> handleBizException(BaseException baseException, NativeWebRequest request) {
        // Because the status is 500, process replaces the message-based detail with the generic
        // text, unless the error-exception attribute holds a BaseException.
        return create(Status.INTERNAL_SERVER_ERROR, baseException, request);
    }

    /**
     * Always false here. Subclasses can override it to add the trace field that process builds.
     */
    public boolean showStackTrace() {
        return Boolean.FALSE;
    }

}

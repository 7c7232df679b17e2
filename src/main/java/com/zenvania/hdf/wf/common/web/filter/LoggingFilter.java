/*
 * Logs one line per HTTP request before the handler runs and one per response after it, from a
 * filter that Spring runs once per request. doFilterInternal wraps the response first and lets
 * printRequestLog swap in a RequestWrapper. It passes both down the chain, then reads the buffered
 * response back in printResponseLog. The isMultipart and isBinaryContent overloads decide whether
 * a body goes into the message. Multipart form data and image, video or audio bodies stay out on
 * both sides, and so does any response with a Content-disposition header.
 */
package com.zenvania.hdf.wf.common.web.filter;

import com.zenvania.hdf.wf.common.web.wrapper.RequestWrapper;
import com.zenvania.hdf.wf.common.web.wrapper.ResponseWrapper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Request Response log filter.
 **/
public class LoggingFilter extends
        OncePerRequestFilter {
    private static final Logger log = LoggerFactory.getLogger(LoggingFilter.class);

    private static final String REQUEST_PREFIX_NAME = "Request: ";

    private static final String RESPONSE_PREFIX_NAME = "Response: ";

    /**
     * Cap in characters on the response log line only; the request line is logged at full length.
     */
    private static final int maxlength = 1000;

    private static final String ATTACH_RESPONSE_HEADER = "Content-disposition";

    @Override
    protected void doFilterInternal(
            HttpServletRequest request,
            HttpServletResponse response,
            final FilterChain filterChain)
            throws ServletException,
            IOException {
        // The wrapper must be in place before the chain runs, because printResponseLog reads the
        // body back through toByteArray afterwards.
        response = new ResponseWrapper(response);

        // The returned object replaces request because it may be the RequestWrapper the body was
        // read through, and that is the object the handler must receive.
        request = printRequestLog(request);

        filterChain.doFilter(request, response);

        printResponseLog(response);
    }

    /**
     * Print request log.
     *
     * <p>附件/多媒体请求不做详细日志记录</p>
     *
     * @param request http servlet request
     * @return the request to pass on, wrapped when its body was read
     */
    protected HttpServletRequest printRequestLog(HttpServletRequest request) throws IOException {
        StringBuilder msg = new StringBuilder();
        msg.append(REQUEST_PREFIX_NAME);

        // Passing false looks up an existing session without creating one, so logging never starts
        // a session.
        HttpSession session = request.getSession(false);
        if (session != null) {
            msg.append("sessionId = ").append(session.getId()).append("; ");
        }

        if (request.getMethod() != null) {
            msg.append("method = ").append(request.getMethod()).append("; ");
        }

        if (request.getContentType() != null) {
            msg.append("contentType = ").append(request.getContentType()).append("; ");
        }
        msg.append("uri = ").append(request.getRequestURI());

        if (request.getQueryString() != null) {
            msg.append('?').append(request.getQueryString());
        }

        // Only non-multipart, non-media requests are wrapped and have their body logged; all
        // others go down the chain as the original request.
        if (!this.isMultipart(request) && !this.isBinaryContent(request)) {
            request = new RequestWrapper(request);
            msg.append("; payload = ").append(((RequestWrapper) request).getRequestBodyString(request));
        }
        log.info(msg.toString());
        return request;
    }

    /**
     * Print response log.
     *
     * <p>附件和多媒体响应不做详细日志记录</p>
     * @param response http servlet response
     */
    private void printResponseLog(HttpServletResponse response) {
        StringBuilder msg = new StringBuilder();
        msg.append(RESPONSE_PREFIX_NAME);
        // Called only from doFilterInternal, where the response is always a ResponseWrapper, so in
        // practice the two content checks choose the branch.
        if (response instanceof ResponseWrapper
            && !this.isMultipart(response)
                && !this.isBinaryContent(response)) {
            ResponseWrapper responseWrapper = (ResponseWrapper) response;
            // Bytes are decoded with the platform default charset, whatever charset the response
            // declares; the line reads "Response: ; result = ..." because no separator comes
            // before it.
            msg.append("; result = ").append(new String(responseWrapper.toByteArray(), Charset.defaultCharset()));
        } else {
            // For attachments and media only the first Content-disposition value, if any, is
            // appended, e.g. "Response: attachment; filename=a.pdf".
            Iterator<String> attachHeaders = response.getHeaders(ATTACH_RESPONSE_HEADER).iterator();
            if (attachHeaders.hasNext()) {
                msg.append(attachHeaders.next());
            }
        }
        // Example: a 1500-character message logs characters 0 to 999, while one of exactly 1000 is
        // logged whole.
        if (msg.length() > maxlength) {
            log.info(msg.substring(0, maxlength));
        } else {
            log.info(msg.toString());
        }
    }

    /**
     * Whether this response is multipart.
     *
     * @param response http servlet response
     * @return whether this response is multipart
     */
    private boolean isMultipart(HttpServletResponse response) {
        // Any response with a Content-disposition header counts here, whatever its content type.
        return response.containsHeader(ATTACH_RESPONSE_HEADER);
    }

    /**
     * Whether this content type is binary.
     *
     * @param response http servlet response
     * @return whether this content type is binary
     */
    private boolean isBinaryContent(HttpServletResponse response) {
        if (response.getContentType() == null) {
            return false;
        }
        // Prefix checks, so "image/png" or "audio/mpeg" match, but "application/octet-stream" does
        // not and its body is decoded and logged as text.
        return response.getContentType().startsWith("image")
                || response.getContentType().startsWith("video")
                || response.getContentType().startsWith("audio");
    }

    /**
     * Whether this content type is binary.
     *
     * @param request http servlet request
     * @return whether this content type is binary
     */
    private boolean isBinaryContent(HttpServletRequest request) {
        if (request.getContentType() == null) {
            return false;
        }
        return request.getContentType().startsWith("image")
                || request.getContentType().startsWith("video")
                || request.getContentType().startsWith("audio");
    }

    /**
     * Whether this request is multipart.
     *
     * @param request http servlet request
     * @return whether this request is multipart
     */
    private boolean isMultipart(HttpServletRequest request) {
        // Only "multipart/form-data" counts; other multipart types such as multipart/mixed are
        // wrapped and logged.
        return request.getContentType() != null
                && request.getContentType().startsWith("multipart/form-data");
    }
}

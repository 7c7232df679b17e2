/*
 * Copies the whole request body into memory once at construction, then serves a fresh stream or
 * reader over that copy on every call. Filters and the controller can therefore each read the body
 * from the start.
 */
package com.zenvania.hdf.wf.common.web.wrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * 缓存请求体的Request包装类，请求体读取后仍可再次读取
 */
public class RequestWrapper extends HttpServletRequestWrapper {

    /**
     * Holds the complete body, so a large upload sits in memory in full for the life of the
     * request.
     */
    private final byte[] body;

    public RequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
        // 表单提交的参数在读取请求体之前解析，否则参数会丢失
        request.getParameterMap();
        // After this the wrapped request's stream is consumed; every later read is served from
        // body.
        this.body = StreamUtils.copyToByteArray(request.getInputStream());
    }

    /**
     * 按请求的字符集（未设置时为UTF-8）返回请求体
     */
    public String getRequestBodyString(ServletRequest request) {
        // Example: a request with no charset decodes as UTF-8, while a client-declared charset
        // such as GBK is used as given.
        String encoding = request.getCharacterEncoding();
        return new String(body, encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding));
    }

    @Override
    public ServletInputStream getInputStream() {
        // New stream for each call, so every caller starts at byte 0 of the copy.
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public int read(byte[] b, int off, int len) {
                return in.read(b, off, len);
            }

            @Override
            public boolean isFinished() {
                // Finished once the in-memory copy is drained. isReady is always true because
                // every byte is already in memory.
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Listener-based non-blocking reading is not supported on this stream.
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        // Decodes through getRequestBodyString(this) with this request's charset, so getReader and
        // getInputStream expose the same content.
        return new BufferedReader(new StringReader(getRequestBodyString(this)));
    }
}

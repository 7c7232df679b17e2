/*
 * Tees everything written to the response. Each byte goes to the real output stream and also into
 * an in-memory copy, which toByteArray returns for logging. The stream and the writer are created
 * lazily once and then reused, and the writer sits on the tee stream, so text output is copied as
 * well.
 */
package com.zenvania.hdf.wf.common.web.wrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 响应包装类，写出的内容照常发往客户端，同时保留一份副本用于日志
 */
public class ResponseWrapper extends HttpServletResponseWrapper {

    /**
     * Grows with the whole response and is never cleared, so its size matches what has been
     * written so far.
     */
    private final ByteArrayOutputStream copy = new ByteArrayOutputStream();
    private ServletOutputStream outputStream;
    private PrintWriter writer;

    public ResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        // Created on first use and cached, so all writes go through one tee and the copy keeps
        // them in order.
        if (outputStream == null) {
            ServletOutputStream original = super.getOutputStream();
            outputStream = new ServletOutputStream() {
                @Override
                public void write(int b) throws IOException {
                    // Client first: if writing to the real stream throws, the byte is not added to
                    // the copy.
                    original.write(b);
                    copy.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    original.write(b, off, len);
                    copy.write(b, off, len);
                }

                @Override
                public void flush() throws IOException {
                    // Only the real stream needs flushing; the copy is in memory.
                    original.flush();
                }

                @Override
                public boolean isReady() {
                    return original.isReady();
                }

                @Override
                public void setWriteListener(WriteListener writeListener) {
                    original.setWriteListener(writeListener);
                }
            };
        }
        return outputStream;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (writer == null) {
            // Uses the response's character encoding at the time of the first getWriter call, and
            // writes through the tee stream so the text is copied.
            writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
        }
        return writer;
    }

    @Override
    public void flushBuffer() throws IOException {
        // The PrintWriter buffers characters, so flushing it first pushes them through the tee
        // before the container flushes its own buffer.
        if (writer != null) {
            writer.flush();
        }
        super.flushBuffer();
    }

    /**
     * 已写出的响应内容
     */
    public byte[] toByteArray() {
        // Flushes text still buffered in the writer into copy; without it, output written through
        // getWriter could be missing from the returned bytes.
        if (writer != null) {
            writer.flush();
        }
        return copy.toByteArray();
    }
}

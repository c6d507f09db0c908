/*
 * Captures the handler's output in memory: the stream and the writer both write into one byte
 * buffer instead of the real response, and getResponseData flushes the writer and returns the
 * bytes.
 */
package com.veltezo.operation.platform.tsg.base.core.method.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps what the handler writes, by writer or stream, so that it can be logged; FrameWorkFilter
 * copies it to the real response afterwards.
 */
public class ResponseWrapper extends HttpServletResponseWrapper {
    /**
     * Shared by the stream and the writer; it grows as needed, so the whole reply stays in memory
     * until the request ends.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private ServletOutputStream out;
    private PrintWriter writer;

    public ResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    @Override
    public ServletOutputStream getOutputStream() {
        if (null == out) {
            // Created once and reused, so repeated getOutputStream calls write into the same
            // buffer; isReady is always true because writing to memory never blocks.
            out = new ServletOutputStream() {
                @Override
                public void write(int b) {
                    buffer.write(b);
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setWriteListener(WriteListener writeListener) {
                }
            };
        }
        return out;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (null == writer) {
            // Encodes with the response's character encoding at the time of the first getWriter
            // call; setting the encoding later does not change this writer.
            writer = new PrintWriter(new OutputStreamWriter(buffer, getCharacterEncoding()));
        }
        return writer;
    }

    @Override
    public void flushBuffer() {
        if (null != writer) {
            writer.flush();
        }
    }

    public byte[] getResponseData() {
        // Flushing first is needed, because text written through getWriter may still sit in the
        // writer and be missing from the bytes.
        flushBuffer();
        return buffer.toByteArray();
    }
}

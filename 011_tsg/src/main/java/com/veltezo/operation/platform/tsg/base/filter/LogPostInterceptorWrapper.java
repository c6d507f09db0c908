/*
 * Reads the whole body once, at construction, and answers every later getInputStream or getReader
 * with a new stream over the same bytes, so each reader starts at the beginning. Subclasses can
 * supply bytes they have already transformed through the protected constructor.
 */
package com.veltezo.operation.platform.tsg.base.filter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request whose body is held in memory, so that it can be read again (for the request log and
 * then for the handler).
 */
public class LogPostInterceptorWrapper extends HttpServletRequestWrapper {
    /**
     * The whole body, fixed after construction; a large upload stays in memory for the whole
     * request.
     */
    private final byte[] body;

    public LogPostInterceptorWrapper(HttpServletRequest request) throws IOException {
        this(request, readBody(request));
    }

    protected LogPostInterceptorWrapper(HttpServletRequest request, byte[] body) {
        super(request);
        this.body = body;
    }

    /**
     * Drains the original stream until -1, so the underlying body cannot be read again afterwards
     * and only this copy remains.
     */
    protected static byte[] readBody(HttpServletRequest request) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = request.getInputStream();
        byte[] buf = new byte[4096];
        for (int len; -1 != (len = in.read(buf));) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    @Override
    public int getContentLength() {
        // Reports the length of the body held here, which for a transformed body can differ from
        // the original Content-Length header.
        return body.length;
    }

    @Override
    public ServletInputStream getInputStream() {
        // A new ByteArrayInputStream on each call, so a second reader sees the full body instead
        // of a stream already used up.
        final ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public boolean isFinished() {
                // available() counts the bytes left, so the stream is finished once its position
                // reaches the end.
                return 0 == in.available();
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
            }
        };
    }

    @Override
    public BufferedReader getReader() throws IOException {
        String encoding = getCharacterEncoding();
        // Falls back to UTF-8 when the request declares no encoding, such as a JSON body whose
        // content type carries no charset.
        return new BufferedReader(new InputStreamReader(getInputStream(), null == encoding ? "UTF-8" : encoding));
    }
}

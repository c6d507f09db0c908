package com.veltezo.operation.platform.base.rest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

/**
 * rest服务端: 请求数据与应答数据都是UTF-8文本的Base64
 */
public class RestServer {

    private HttpServletRequest request;

    private HttpServletResponse response;

    public RestServer(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    /**
     * GET and DELETE carry the data in the query string, the other methods in the body.
     */
    public String getRestData() throws IOException {
        String data;
        if ("GET".equals(request.getMethod()) || "DELETE".equals(request.getMethod())) {
            data = request.getQueryString();
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream in = request.getInputStream();
            byte[] buf = new byte[1024];
            for (int len; -1 != (len = in.read(buf));) {
                bos.write(buf, 0, len);
            }
            data = bos.toString("UTF-8");
        }
        if (null == data) {
            return null;
        }
        return new String(Base64.decodeBase64(data), StandardCharsets.UTF_8);
    }

    public void sendRestData(String data) throws IOException {
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(Base64.encodeBase64String(data.getBytes(StandardCharsets.UTF_8)));
        response.getWriter().flush();
    }
}

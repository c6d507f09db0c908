/*
 * Holds the outcome of an HTTP call as a status code, headers and body text; content stays null
 * when ResponseHandler finds no entity.
 */
package com.veltezo.operation.platform.base.http;

import java.util.TreeMap;
import java.util.Map;

/**
 * <p>文件描述: 请求结果, 服务器返回的状态码, 头和内容</p>
 */
public class ResponseResult {

    private int statusCode;

    /** header names are case-insensitive, as in HTTP */
    private Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    private String content;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Replaces the map wholesale, so a map passed here brings its own key rules, and lookups may
     * stop ignoring case.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

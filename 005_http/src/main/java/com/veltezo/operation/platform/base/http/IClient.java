/*
 * Declares the HTTP operations a client offers, each returning a ResponseResult. There are plain
 * GET, POST, PUT, DELETE and HEAD calls, the same five with a URL encoding applied to the query
 * first, and two posts that send an input stream or a string as a file part.
 */
package com.veltezo.operation.platform.base.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * <p>文件名称: IClient.java</p>
 * <p>文件描述: 请求接口</p>
 */
public interface IClient {

    ResponseResult get(String url);

    ResponseResult post(String url, Map<String, String> formData, File... file);

    ResponseResult delete(String url);

    ResponseResult head(String url);

    ResponseResult put(String url, Map<String, String> formData, File... file);

    /**
     * The urlencoding overloads throw UnsupportedEncodingException when the named charset is
     * unknown.
     */
    ResponseResult get(String url, String urlencoding) throws UnsupportedEncodingException;

    ResponseResult post(String url, Map<String, String> formData, String urlencoding, File... file)
            throws UnsupportedEncodingException;

    ResponseResult delete(String url, String urlencoding) throws UnsupportedEncodingException;

    ResponseResult head(String url, String urlencoding) throws UnsupportedEncodingException;

    ResponseResult put(String url, Map<String, String> formData, String urlencoding, File... file) throws UnsupportedEncodingException;

    ResponseResult postInputStreamASFile(String url, InputStream is, String filename) throws IOException;

    ResponseResult postStringASFile(String url, String content, String filename) throws IOException;

}

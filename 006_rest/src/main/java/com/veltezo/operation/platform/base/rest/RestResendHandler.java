package com.veltezo.operation.platform.base.rest;

/**
 * rest请求重发处理器
 */
public interface RestResendHandler {

    /**
     * 处理重发数据
     *
     * @param e           exception
     * @param url         URL
     * @param requestBody 请求body
     * @param err         error
     * @return boolean
     */
    boolean dealWithException(Exception e, String url, String requestBody, String err);
}

/*
 * Holds what RestClient.execute returns for one call: the reply body as text and the response
 * headers. RestCaller.call returns it to the caller unchanged.
 */
package com.veltezo.operation.platform.tsg.client.caller.rest;

import java.util.Map;

/**
 * 服务调用结果: 应答内容与应答头
 */
public class ResponseResult {
    private String returnStr;

    private Map<String, String> header;

    public String getReturnStr() {
        return returnStr;
    }

    public void setReturnStr(String returnStr) {
        this.returnStr = returnStr;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }
}

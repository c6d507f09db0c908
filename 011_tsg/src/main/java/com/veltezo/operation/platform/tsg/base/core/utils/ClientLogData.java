/*
 * Carries the values one client log entry needs, the call's identity and its request and response
 * text, from the caller to an IclientLogHandler; it is a plain mutable bean with no checks.
 */
package com.veltezo.operation.platform.tsg.base.core.utils;

/**
 * 客户端请求/应答日志数据
 */
public class ClientLogData {
    private String requestUrl;

    /**
     * Printed by DefaulClientLogHandler under the label tn-sequence-id.
     */
    private String requestSequenceId;

    private String requestAgent;

    private String requestData;

    /**
     * Spelled reponseData, so the accessors are getReponseData and setReponseData, and JSON
     * mapping uses that spelling too.
     */
    private String reponseData;

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getRequestSequenceId() {
        return requestSequenceId;
    }

    public void setRequestSequenceId(String requestSequenceId) {
        this.requestSequenceId = requestSequenceId;
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    public void setRequestAgent(String requestAgent) {
        this.requestAgent = requestAgent;
    }

    public String getRequestData() {
        return requestData;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public String getReponseData() {
        return reponseData;
    }

    public void setReponseData(String reponseData) {
        this.reponseData = reponseData;
    }
}

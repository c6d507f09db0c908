/*
 * Carries one service call's inputs into RestCaller.call. That method resolves the address through
 * ServiceTree, settles the HTTP method, and passes the data, headers and log switches on to
 * RestClient.
 */
package com.veltezo.operation.platform.tsg.client.caller.rest;

import java.util.Map;

/**
 * 服务调用请求参数
 */
public class RequestParam {
    private String serviceName;

    private String data;

    /**
     * When this is null, RestCaller falls back to the method registered for the service in
     * ServiceTree.
     */
    private String method;

    /**
     * Values replace the matching placeholders of the service mapping by name: with mapping
     * /a/{id}/b/{k} and id=7, k=x, the path becomes /a/7/b/x.
     */
    private Map<String, String> urlParam;

    private Map<String, String> header;

    /**
     * If left unset, TSPCommonClient.responseCaller leaves the client's own region here, as
     * TSPCommonClientTest checks with r1.
     */
    private String region;

    private int regionFlag;

    /**
     * Matched against an address's '@'-separated group list, so g3 selects an address tagged
     * g2@g3.
     */
    private String vgroups;

    /**
     * Both log switches start on and are handed unchanged to RestClient.
     */
    private boolean requestLog = true;

    private boolean responseLog = true;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, String> getUrlParam() {
        return urlParam;
    }

    public void setUrlParam(Map<String, String> urlParam) {
        this.urlParam = urlParam;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getRegionFlag() {
        return regionFlag;
    }

    public void setRegionFlag(int regionFlag) {
        this.regionFlag = regionFlag;
    }

    public String getVgroups() {
        return vgroups;
    }

    public void setVgroups(String vgroups) {
        this.vgroups = vgroups;
    }

    public boolean isRequestLog() {
        return requestLog;
    }

    public void setRequestLog(boolean requestLog) {
        this.requestLog = requestLog;
    }

    public boolean isResponseLog() {
        return responseLog;
    }

    public void setResponseLog(boolean responseLog) {
        this.responseLog = responseLog;
    }
}

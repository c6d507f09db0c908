/*
 * Describes one provided service: its name, mapping, request method, return value, parameter and
 * description, all stored as plain strings without validation.
 */
package com.veltezo.operation.platform.tsg.client.config;

public class ServiceConfig {
    private String name;
    private String mapping;
    /**
     * Defaults to GET when setMethod is never called; passing null replaces the default with null.
     */
    private String method = "GET";
    private String returnValue;
    private String param;
    private String description;

    /**
     * Setters store values as given, with no trimming, unlike ProviderConfig.
     */
    public void setMapping(String map) {
        this.mapping = map;
    }

    public String getMapping() {
        return this.mapping;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return this.method;
    }

    public void setName(String na) {
        this.name = na;
    }

    public String getName() {
        return this.name;
    }

    public void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
    }

    public String getReturnValue() {
        return this.returnValue;
    }

    public void setParam(String para) {
        this.param = para;
    }

    public String getParam() {
        return this.param;
    }

    public void setDescription(String descrip) {
        this.description = descrip;
    }

    public String getDescription() {
        return this.description;
    }
}

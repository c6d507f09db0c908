/*
 * Plain bean of strings that describes this client to the registry. No field has a default or a
 * check, so unset fields stay null when the bean is sent.
 */
package com.veltezo.operation.platform.tsg.client.config;

/**
 * 客户端信息, 随区域查询发给注册中心
 */
public class ClientInfo {
    private String subSystem;

    private String language;

    private String version;

    private String module;

    private String serviceAddress;

    public String getSubSystem() {
        return subSystem;
    }

    public void setSubSystem(String subSystem) {
        this.subSystem = subSystem;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }
}

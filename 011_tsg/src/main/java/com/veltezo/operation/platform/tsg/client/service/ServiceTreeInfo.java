/*
 * Holds the snapshot that ServiceTree writes out as JSON: a reference to the service map, plus the
 * region and vgroups copied at the last update. It is a plain mutable bean with no checks or
 * copying.
 */
package com.veltezo.operation.platform.tsg.client.service;

import java.util.Map;

public class ServiceTreeInfo {
    private Map<String, ServiceAddressInfo> serviceTree;
    private String region;
    private String vgroups;
    public Map<String, ServiceAddressInfo> getServiceTree() {
        return serviceTree;
    }
    public void setServiceTree(Map<String, ServiceAddressInfo> serviceTree) {
        this.serviceTree = serviceTree;
    }
    public String getRegion() {
        return region;
    }
    public void setRegion(String region) {
        this.region = region;
    }
    public String getVgroups() {
        return vgroups;
    }
    public void setVgroups(String vgroups) {
        this.vgroups = vgroups;
    }
}

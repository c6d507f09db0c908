/*
 * One provider endpoint of a service. ServiceTree filters and weighs these when it picks where a
 * call goes.
 */
package com.veltezo.operation.platform.tsg.client.service;

/**
 * 服务提供者地址
 */
public class ServiceAddress {
    private String providerAddress;

    /**
     * A nonzero value (1 in the tests) keeps the address out of selection, even when it has the
     * largest weight.
     */
    private int ableFlag;

    private String region;

    private String vgroups;

    /**
     * Used by the weight strategy. An address with weight 0 is never picked, and if every weight
     * is 0 the pick fails with NoServiceAvailableException.
     */
    private int loadBalanceWeight;

    public String getProviderAddress() {
        return providerAddress;
    }

    public void setProviderAddress(String providerAddress) {
        this.providerAddress = providerAddress;
    }

    public int getAbleFlag() {
        return ableFlag;
    }

    public void setAbleFlag(int ableFlag) {
        this.ableFlag = ableFlag;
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

    public int getLoadBalanceWeight() {
        return loadBalanceWeight;
    }

    public void setLoadBalanceWeight(int loadBalanceWeight) {
        this.loadBalanceWeight = loadBalanceWeight;
    }
}

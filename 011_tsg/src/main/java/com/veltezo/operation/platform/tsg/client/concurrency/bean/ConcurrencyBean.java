/*
 * Holds a service name together with an integer concurrency value, using plain getters and setters
 * that keep the field's spelling.
 */
package com.veltezo.operation.platform.tsg.client.concurrency.bean;

/**
 * 服务并发控制
 */
public class ConcurrencyBean {
    private String serviceName;

    private int concurrenyOper;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getConcurrenyOper() {
        return concurrenyOper;
    }

    public void setConcurrenyOper(int concurrenyOper) {
        this.concurrenyOper = concurrenyOper;
    }
}

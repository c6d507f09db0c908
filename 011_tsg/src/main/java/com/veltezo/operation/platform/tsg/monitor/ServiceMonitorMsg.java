/*
 * Describes one service call for monitoring: who called which service where, whether it succeeded,
 * and when and for how long it ran. TSPCommonClientTest reads such records from the tsg.monitor
 * queue as text. The keys there match the property names, such as serviceName and serviceMap.
 */
package com.veltezo.operation.platform.tsg.monitor;

/**
 * 服务调用监控记录
 */
public class ServiceMonitorMsg {
    private String agent;

    private String srcServiceName;

    private boolean success;

    /**
     * Caller side of the call; serviceIp and servicePort hold the provider side.
     */
    private String consumerIp;

    private int consumerPort;

    private int msgType;

    private String serviceIp;

    /**
     * The provider's mapped path rather than the service name, for example /hello/say for
     * Test.Hello.
     */
    private String serviceMap;

    private String serviceName;

    private int servicePort;

    /**
     * When the call began; timeTakes holds its duration, in whatever unit the code filling the
     * record uses.
     */
    private long startTime;

    private long timeTakes;

    /**
     * The upper-case field name UUID obscures java.util.UUID inside this class, so a bare UUID in
     * an expression here means this String field.
     */
    private String UUID;

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getSrcServiceName() {
        return srcServiceName;
    }

    public void setSrcServiceName(String srcServiceName) {
        this.srcServiceName = srcServiceName;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getConsumerIp() {
        return consumerIp;
    }

    public void setConsumerIp(String consumerIp) {
        this.consumerIp = consumerIp;
    }

    public int getConsumerPort() {
        return consumerPort;
    }

    public void setConsumerPort(int consumerPort) {
        this.consumerPort = consumerPort;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getServiceIp() {
        return serviceIp;
    }

    public void setServiceIp(String serviceIp) {
        this.serviceIp = serviceIp;
    }

    public String getServiceMap() {
        return serviceMap;
    }

    public void setServiceMap(String serviceMap) {
        this.serviceMap = serviceMap;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getServicePort() {
        return servicePort;
    }

    public void setServicePort(int servicePort) {
        this.servicePort = servicePort;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTimeTakes() {
        return timeTakes;
    }

    public void setTimeTakes(long timeTakes) {
        this.timeTakes = timeTakes;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }
}

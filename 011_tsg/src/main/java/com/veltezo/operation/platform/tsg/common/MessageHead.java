package com.veltezo.operation.platform.tsg.common;

/**
 * 
 * <p>Title: 消息头封装类</p>
 * <p>Description: </p>
 */
public class MessageHead {
    /**
     * Plain holder with no validation; every field may be null or zero until set, and setters
     * store references as given.
     */
    private String sessionId;
    private int msgType;
    /**
     * Stored as a raw long with no unit enforced here; callers must agree on the unit when setting
     * and reading it.
     */
    private long sendTime;
    private String sender;
    private String receiver;
    private String version;
    private String data;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 消息类型
     * @param mt
     */
    public void setMsgType(int mt){
        this.msgType = mt;
    }

    /**
     * 消息类型
     * @return 消息类型
     */
    public int getMsgType(){
        return msgType;
    }

    /**
     * 发送消息时间
     * @param st
     */
    public void setSendTime(long st){
        this.sendTime = st;
    }

    /**
     * 发送消息时间
     * @return 发送消息时间
     */
    public long getSendTime(){
        return this.sendTime;
    }

    /**
     * 消息发送者标识
     * @param send
     */
    public void setSender(String send){
        this.sender = send;
    }

    /**
     * 消息发送者标识
     * @return 消息发送者标识
     */
    public String getSender(){
        return this.sender;
    }

    /**
     * 消息接收者标识
     * @param rec
     */
    public void setReceiver(String rec){
        this.receiver = rec;
    }

    /**
     * 消息接收者标识
     * @return 消息接收者标识
     */
    public String getReceiver(){
        return this.receiver;
    }

    /**
     * 消息版本：框架版本号标识，用于框架版本控制和统计
     * @param ver
     */
    public void setVersion(String ver){
        this.version = ver;
    }

    /**
     * 消息版本：框架版本号标识，用于框架版本控制和统计
     * @return 消息版本：框架版本号标识，用于框架版本控制和统计
     */
    public String getVersion(){
        return this.version;
    }

    /**
     * 消息体，具体消息负载
     * @param dat
     */
    public void setData(String dat){
        this.data = dat;
    }

    /**
     * 消息体，具体消息负载
     * @return 消息体，具体消息负载
     */
    public String getData(){
        return this.data;
    }
}

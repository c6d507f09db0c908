/*
 * Integer codes carried in a message head's type field. MessageSender sends provider start,
 * subscribe, address query and region query. MessageProcess switches on received codes and logs
 * any code it has no case for, such as heartbeat, as an error.
 */
package com.veltezo.operation.platform.tsg.client.message;

/**
 * Message types
 */
public class MessageType {
    public static final int TSG_MESSAGETYPE_HEARTBEAT = 1;
    public static final int TSG_MESSAGETYPE_PROVIDER_FORBIDORENABLE = 2;
    public static final int TSG_MESSAGETYPE_PROVIDER_START = 3;
    public static final int TSG_MESSAGETYPE_SERVICE_CHANGE = 4;
    public static final int TSG_MESSAGETYPE_SERVICE_SUBSCRIBE = 5;
    public static final int TSG_MESSAGETYPE_SERVICEADDRESS_PUSH = 6;
    public static final int TSG_MESSAGETYPE_SERVICEADDRESS_QUERY = 7;
    public static final int TSG_MESSAGETYPE_SERVICEADDRESS_QUERY_REPONSE = 8;
    public static final int TSG_MESSAGETYPE_REGION_QUERY = 9;
    public static final int TSG_MESSAGETYPE_SERVICEADDRESS_CHANGE = 10;
    public static final int TSG_MESSAGETYPE_REGION_REPLY = 12;
    public static final int TSG_MESSAGETYPE_CONCURRENCY_CONTROL = 14;
}

/*
 * Shared constants: the three priority values the producers map requested levels onto, and the two
 * destination-type strings that AMQCommonProducer.setDestinationType matches case-sensitively.
 */
package com.veltezo.operation.platform.base.amq;

/**
 * <p>描述信息:amq通用</p>
 */
public class AMQCommonStaticUtil {
    // 优先级.
    //高
    public final static int AMQ_PRIORITY_HIGH = 9;
    //默认
    public final static int AMQ_PRIORITY_DEFAULT = 4;
    //低
    public final static int AMQ_PRIORITY_LOW = 2;

    public final static String AMQ_DESTINATION_TYPE_QUEUE = "Queue";
    public final static String AMQ_DESTINATION_TYPE_TOPIC = "Topic";
}

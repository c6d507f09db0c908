/*
 * Holds the framework's shared constants and JVM-wide settings as static fields. The final ones
 * are fixed values such as the version string, the service status codes 0, 1 and 2, and the
 * message keep-alive of 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int. The
 * non-final ones, such as the retry count, the AMQ session cache size and the default destination
 * name, can be reassigned at runtime, and readers like AMQSender see whatever value is set when
 * they run. SERVICE_PORT is filled once, from ServicePort.getTomcatPort(), when the class is first
 * initialized.
 */
package com.veltezo.operation.platform.tsg.common;

import com.veltezo.operation.platform.tsg.client.common.ServicePort;

/**
 *
 * <p>Title: 框架通用常量</p>
 * <p>Description: 定义框架所有常量</p>
 */
public class TSGProperties {

    /** 当前框架版本号*/
    public static final String Version = "1.2.9";

    /** 服务调用重试次数 */
    public static int RECONNECT_TIMES = 3 ;

    /** 消息监控，消息类型：服务提供者*/
    public static int MONITORMESSAGE_PROVIDER = 1;

    /** 消息监控，消息类型：服务消费者*/
    public static int MONITORMESSAGE_CONSUMER = 2;

    /** ActiveMQ的sessionCache,默认1个 */
    public static int CLIENT_AMQ_CONNECTPOOL_SIZE = 1;

    /** ActiveMQ 消息存活时间<默认一周> */
    public static final int CLIENT_AMQ_MSG_KEEPLIVETIME = 7*24*60*60*1000;

    /** ActiveMQ 默认的destinationName */
    public static String CLIENT_AMQ_MSG_DEFAULT_DESTINATIONNAME = "subject";

    /** 本地IP地址 */
    public static String LOCAL_IP = null;
    
    /** 服务端口,默认采用TOMCAT端口 */
    public static int SERVICE_PORT = ServicePort.getTomcatPort();

    /** 消息监控，发送者 */
    public static String SENDER_ADDRESS = null;

    /** 消息监控，接收者 */
    public static String RECEIVER_ADDRESS = null;

    /** 服务状态：可用状态*/
    public static final int SERVICE_AVAILABLE = 0;

    /** 服务状态：禁止状态*/
    public static final int SERVICE_FORBIDEN = 1;

    /** 服务状态:屏蔽状态*/
    public static final int SERVICE_ShHIELDED = 2;

    /** 更新刷新时间间隔 */
    public static final int UPDATE_INTERVAL = 30000;

    /** 服务接口默认超时时间*/
    public static final int DEFAULT_TIMEOUT = 2 ;//默认2秒
    
    /** 无效的超时时间*/
    public static final int TIMETOUT_NOT_DEFINE = -2 ;

    /** 接口提供语言类型java & c-sharp*/
    public static final String LANGUAGE = "java";
    
    /** 应用名称 */
    public static String APPLICATION = null;
    
    
    //TSP CLIENT启动参数模式
    public static int TSPCLIENT_STARTMODE_COMM = 0; //常规正常启动模式 不带任何参数
    /**
     * Both start-mode values are non-final statics, so any code comparing against them sees a
     * reassignment; the modes differ only by their values 0 and 1.
     */
    public static int TSPCLIENT_STARTMODE_UNITTEST = 1;//单元测试启动模式-跳过服务注册
    
    /** new tsp 集群标识分割符 */
    public static String TSP_VGROUP_SEPARATOR = "@";
}

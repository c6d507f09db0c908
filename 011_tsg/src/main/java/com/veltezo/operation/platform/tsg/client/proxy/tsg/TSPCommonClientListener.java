package com.veltezo.operation.platform.tsg.client.proxy.tsg;

import com.veltezo.operation.platform.tsg.client.connector.Connection;
import com.veltezo.operation.platform.tsg.common.MessageHead;

/**
 * Hooks run around the client's own handling of each incoming message. Exceptions thrown here are
 * logged by the client and do not block processing.
 */
public interface TSPCommonClientListener
{
	/**
	 * TSGClient消息接收处理前事件处理函数，可以在这里进行和消息处理相关的工作
	 * 
	 * @param connection 和服务TSG 的连接对像
	 * @param msg 调用过来的请求（或者应答）消息
	 * 
	 */
	public void onMessageReciveBeforeNativeHandle(Connection connection, MessageHead msg);
	/**
	 * TSGClient消息接收处理后事件处理函数，可以在这里进行和消息处理相关的工作
	 * 
	 * @param connection 和服务TSG 的连接对像
	 * @param msg 调用过来的请求（或者应答）消息
	 * 
	 */
	public void onMessageReciveAfterNativeHandle(Connection connection, MessageHead msg);

}

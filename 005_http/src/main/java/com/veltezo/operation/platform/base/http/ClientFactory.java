/*
 * Creates IClient instances: the no-argument form returns a DefaultClient, while the other two
 * build a client reflectively from a class name or a Class object through its public no-argument
 * constructor.
 */
package com.veltezo.operation.platform.base.http;

/**
 * <p>文件名称: ClientFactory.java</p>
 * <p>文件描述: 工厂类</p>
 */
public class ClientFactory {
	public static IClient getClient(){
		return new DefaultClient();
	}
	
	public static IClient getClient(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException{
		Class<IClient> clazz = (Class<IClient>) Class.forName(className);
		return clazz.newInstance();
	}
	public static IClient getClient(Class<? extends IClient> clazz) throws InstantiationException, IllegalAccessException{
		return clazz.newInstance();
	}
}

package com.veltezo.operation.platform.base.http;

/**
 * <p>文件描述: 用户配置类</p>
 */
public class ClientConfiguration {

}

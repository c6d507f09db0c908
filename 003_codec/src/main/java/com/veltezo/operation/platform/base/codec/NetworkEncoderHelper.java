package com.veltezo.operation.platform.base.codec;

/**
 * 网络编码工具类
 */
public class NetworkEncoderHelper {
}

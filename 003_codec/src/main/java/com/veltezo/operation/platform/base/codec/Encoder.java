package com.veltezo.operation.platform.base.codec;

/**
 * 编解码接口
 */
public interface Encoder {
}

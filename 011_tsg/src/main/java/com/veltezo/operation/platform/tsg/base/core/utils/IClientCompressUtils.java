package com.veltezo.operation.platform.tsg.base.core.utils;

/**
 * 解压工具
 */
public interface IClientCompressUtils {
    /**
     * @param data the compressed bytes as Base64 text
     * @return the decompressed bytes
     */
    byte[] decompress(byte[] data);
}

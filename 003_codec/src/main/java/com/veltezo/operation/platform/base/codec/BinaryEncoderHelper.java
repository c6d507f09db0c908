/*
 * Static Base64 helpers over commons-codec; isBase64 answers false for null before it asks the
 * library.
 */
package com.veltezo.operation.platform.base.codec;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 工具类
 */
public class BinaryEncoderHelper implements Encoder {

    public static boolean isBase64(String input) {
        return null != input && Base64.isBase64(input);
    }

    public static byte[] decodeBase64(String input) {
        return Base64.decodeBase64(input);
    }
}

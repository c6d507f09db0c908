/*
 * Turns the compression header into a type code, and maps that code to a shared decompressor. Both
 * decompressors go through inflate, which Base64-decodes the input and then reads it through a
 * gzip stream or a zlib inflater stream.
 */
package com.veltezo.operation.platform.tsg.base.core.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * 压缩类型与解压工具: header TN-DATA-COMPRESS-TYPE gzip is 1, deflate is 2, anything else 0
 * (none). Compressed bytes travel as Base64 text.
 */
public class ClientCompressFactory {
    public static final int COMPRESS_NONE = 0;
    public static final int COMPRESS_GZIP = 1;
    public static final int COMPRESS_DEFLATE = 2;

    /**
     * Holds no state, so one instance per type is shared by all callers.
     */
    private static final IClientCompressUtils GZIP = new IClientCompressUtils() {
        @Override
        public byte[] decompress(byte[] data) {
            return inflate(data, true);
        }
    };

    private static final IClientCompressUtils DEFLATE = new IClientCompressUtils() {
        @Override
        public byte[] decompress(byte[] data) {
            return inflate(data, false);
        }
    };

    public static int getCompressTypeFromHeanderString(String type) {
        // Case is ignored, so GZIP and Gzip both give 1; null gives 0.
        if ("gzip".equalsIgnoreCase(type)) {
            return COMPRESS_GZIP;
        } else if ("deflate".equalsIgnoreCase(type)) {
            return COMPRESS_DEFLATE;
        }
        return COMPRESS_NONE;
    }

    /**
     * null for a type that needs no decompression.
     */
    public static IClientCompressUtils getCompressUtils(int type) {
        switch (type) {
        case COMPRESS_GZIP:
            return GZIP;
        case COMPRESS_DEFLATE:
            return DEFLATE;
        default:
            return null;
        }
    }

    private static byte[] inflate(byte[] data, boolean gzip) {
        try {
            InputStream in = new ByteArrayInputStream(Base64.decodeBase64(data));
            in = gzip ? new GZIPInputStream(in) : new InflaterInputStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies 4096 bytes at a time until read returns -1 at the end of the data.
            for (int len; -1 != (len = in.read(buf));) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // Corrupt or wrongly typed input becomes an unchecked IllegalArgumentException with
            // the IOException as its cause, so callers need no throws clause.
            throw new IllegalArgumentException("[ClientCompressFactory] data can not be decompressed", e);
        }
    }
}

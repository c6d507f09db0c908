/*
 * Serializes objects to JSON text through one Jackson ObjectMapper shared by all calls; write
 * errors come out as IOException.
 */
package com.veltezo.operation.platform.base.json;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON格式化工具
 */
public class JsonFormatter {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toJsonString(Object obj) throws IOException {
        return MAPPER.writeValueAsString(obj);
    }
}

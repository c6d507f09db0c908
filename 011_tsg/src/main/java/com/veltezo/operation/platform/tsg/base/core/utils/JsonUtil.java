/*
 * Converts between JSON text and beans, lists and loose maps through one shared Jackson 1.x
 * mapper, configured once in the static block before any use. getString and getInt read single
 * values from maps that came out of JSON, where a number may arrive either as a Number or as text.
 */
package com.veltezo.operation.platform.tsg.base.core.utils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON工具 (Jackson 1.x). Unknown properties are ignored when reading, so what toString writes
 * (derived getters included) reads back. A failure is logged and gives null.
 */
public class JsonUtil {
    private static final Logger LOG = LoggerFactory.getLogger(JsonUtil.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static String toString(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (IOException e) {
            LOG.error("[JsonUtil][toString]", e);
            return null;
        }
    }

    public static <T> T toBean(Object text, Class<T> clazz) {
        try {
            // String.valueOf lets any object be passed, such as a StringBuilder; a null argument
            // becomes the text null.
            return MAPPER.readValue(String.valueOf(text), clazz);
        } catch (IOException e) {
            LOG.error("[JsonUtil][toBean] {}", text, e);
            return null;
        }
    }

    public static <T> List<T> toList(String text, Class<T> clazz) {
        try {
            // constructCollectionType keeps the element class, so elements come back as clazz
            // rather than as maps.
            return MAPPER.readValue(text, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (IOException e) {
            LOG.error("[JsonUtil][toList] {}", text, e);
            return null;
        }
    }

    public static String getString(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // A missing key and a null value both give null; any other value becomes text through
        // String.valueOf, so 12 gives "12".
        return null == value ? null : String.valueOf(value);
    }

    public static int getInt(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // Numbers are cut to int with intValue, so 3.9 gives 3; a missing key gives 0, and text is
        // parsed, so "12" gives 12 but "abc" throws NumberFormatException.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return null == value ? 0 : Integer.parseInt(String.valueOf(value));
    }
}

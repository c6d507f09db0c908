/*
 * Converts objects to JSON text and back through one shared Jackson 1.x ObjectMapper, created once
 * and reused by every call. The class-based toBean only forwards to toBeanSingle.
 */
package com.veltezo.operation.platform.tbs.util.jackjson;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON工具 (Jackson 1.x); a failure is logged and gives null.
 */
public class JackJsonUtil {
	private static final Logger log = LoggerFactory.getLogger(JackJsonUtil.class);
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String toJsonSingle(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (IOException e) {
			log.error("【tbs-client】 JSON序列化失败", e);
			return null;
		}
	}

	public static <T> T toBeanSingle(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			// The input text is logged with the error so a bad payload can be traced; callers must
			// check for null.
			log.error("【tbs-client】 JSON解析失败: {}", json, e);
			return null;
		}
	}

	public static <T> T toBean(String json, Class<T> clazz) {
		return toBeanSingle(json, clazz);
	}

	/**
	 * Use this overload for generic targets such as new TypeReference<List<IntervalVo>>(){}, which
	 * a Class cannot express.
	 */
	public static <T> T toBean(String json, TypeReference<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException e) {
			log.error("【tbs-client】 JSON解析失败: {}", json, e);
			return null;
		}
	}
}

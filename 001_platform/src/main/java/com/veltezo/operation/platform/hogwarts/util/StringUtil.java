package com.veltezo.operation.platform.hogwarts.util;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 请求文本转换类
 */
public class StringUtil {
	/**
	 * The JSON request text as a map.
	 */
	public static Map getRequest(String request) throws IOException {
		// JSON objects nest as maps and arrays as lists. Malformed text throws IOException.
		return new ObjectMapper().readValue(request, Map.class);
	}
}

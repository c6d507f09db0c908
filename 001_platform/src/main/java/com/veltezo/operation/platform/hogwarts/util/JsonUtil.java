/*
 * Writes any object as a JSON string, using a fresh Jackson ObjectMapper on each call.
 */
package com.veltezo.operation.platform.hogwarts.util;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON转换类
 */
public class JsonUtil {
	public static String formatToJsonString(Object obj) throws IOException {
		return new ObjectMapper().writeValueAsString(obj);
	}
}

/*
 * Reads GeneralRestful from a named class and renders it as a JSON string. The class is loaded
 * without running its static initializers. Its annotation fields go into a map keyed by the
 * caller's id, next to a status field, and FuncUtil turns each func string into a map before
 * Jackson serializes the result. An unloadable class, or one lacking the annotation, gives null; a
 * serialization failure gives an empty string.
 */
package com.veltezo.operation.platform.hogwarts.service.impl;

import com.veltezo.operation.platform.annotation.GeneralRestful;
import com.veltezo.operation.platform.hogwarts.util.FuncUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class DefaultHandler {
	public String getComment(Class<?> clazz) {
		GeneralRestful comment = clazz.getAnnotation(GeneralRestful.class);
		// Null when the class lacks GeneralRestful.
		return comment == null ? null : comment.desc();
	}

	public String getComment(String id, String className) {
		String result = "";

		Map returnInfo = new HashMap();
		Map apiInfo = new HashMap();
		String status = "0";

		try {
			if (className == null || "".equals(className)) {
				status = "-1";
			}

			// Passing false loads the class without initializing it, so reading its annotations
			// runs none of its static blocks.
			Class<?> clazz = Class.forName(className, false, DefaultHandler.class.getClassLoader());
			System.out.println("className:" + className);
			GeneralRestful tr = clazz.getAnnotation(GeneralRestful.class);
			if (tr == null) {
				System.out.println("Alex null!");
				// A class without GeneralRestful has no description, as an unloadable one.
				return null;
			}

			apiInfo.put("class", className);
			apiInfo.put("author", tr.author());
			apiInfo.put("version", tr.version());
			apiInfo.put("desc", tr.desc());
			apiInfo.put("example", tr.example());
			// FuncUtil turns each @tag:value string into one map, keeping the order of the func
			// array.
			List funcList = FuncUtil.getFunclist(tr.func());
			apiInfo.put("func", funcList);
			returnInfo.put(id, apiInfo);
			returnInfo.put("status", status);
			ObjectMapper mapper = new ObjectMapper();

			result = mapper.writeValueAsString(returnInfo);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		// Still the empty initial value when Jackson fails.
		return result;
	}
}

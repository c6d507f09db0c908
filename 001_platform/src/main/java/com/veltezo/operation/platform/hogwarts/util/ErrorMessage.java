/*
 * Builds the JSON text {"status":-1} with Jackson, with status as a number; the servlet sends it
 * when a request lacks usable input.
 */
package com.veltezo.operation.platform.hogwarts.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class ErrorMessage {
	public static String getDefaultErrorMessage() throws IOException {
		ObjectMapper mapper = new ObjectMapper();

		Map msg = new HashMap();
		msg.put("status", -1);		
		
		return  mapper.writeValueAsString(msg);
	}
}

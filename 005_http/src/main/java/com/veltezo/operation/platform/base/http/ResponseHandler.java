/*
 * Copies an HttpClient response into a ResponseResult: the status code, every header, and the body
 * read as text.
 */
package com.veltezo.operation.platform.base.http;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * <p>文件描述: 把HttpResponse转为ResponseResult</p>
 */
public class ResponseHandler {

	public static ResponseResult handle(HttpResponse response) throws IOException {
		ResponseResult result = new ResponseResult();
		result.setStatusCode(response.getStatusLine().getStatusCode());
		for (Header header : response.getAllHeaders()) {
			// Keeps one value per name, so a header repeated in any letter case ends with only its
			// last value.
			result.getHeaders().put(header.getName(), header.getValue());
		}
		if (null != response.getEntity()) {
			// UTF-8 applies only when the entity declares no charset; reading consumes the
			// entity's stream.
			result.setContent(EntityUtils.toString(response.getEntity(), "UTF-8"));
		}
		return result;
	}
}

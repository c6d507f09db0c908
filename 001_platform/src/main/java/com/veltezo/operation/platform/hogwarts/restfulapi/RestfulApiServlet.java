/*
 * Answers GET and POST alike with JSON that describes the annotated classes named in the request.
 * init decides, once for the whole class, whether the payload is taken through RestServer or read
 * raw from the query string or body. doGet parses the payload with StringUtil, passes each entry's
 * class name to a new SampleHandler, and collects the ApiInfo results keyed by entry id. A missing
 * payload or a missing dirs list gets the default error message, and any exception becomes status
 * 500.
 */
package com.veltezo.operation.platform.hogwarts.restfulapi;

import com.veltezo.operation.platform.base.rest.RestServer;
import com.veltezo.operation.platform.hogwarts.api.ApiInfo;
import com.veltezo.operation.platform.hogwarts.service.impl.SampleHandler;
import com.veltezo.operation.platform.hogwarts.util.ErrorMessage;
import com.veltezo.operation.platform.hogwarts.util.JsonUtil;
import com.veltezo.operation.platform.hogwarts.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 连接器
 * <p>
 * 主要功能：根据请求中给出的类名，返回各类的接口注解信息。
 * </p>
 */
public class RestfulApiServlet extends HttpServlet {
	private static final long serialVersionUID = 5360541735895307178L;

	/**
	 * Static, so every instance of this servlet shares the value set by the most recent init call.
	 */
	private static boolean decodeRequired = true;

	@Override
	public void init() throws ServletException {
		// Only the value false, in any letter case, turns decoding off; a missing value or any
		// other value keeps it on.
		String v = this.getInitParameter("base64");
		if (v == null) {
			decodeRequired = true;
		} else if (v.equalsIgnoreCase("false")) {
			decodeRequired = false;
		} else {
			decodeRequired = true;
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		RestServer server = new RestServer(request, response);
		SampleHandler handler = new SampleHandler();
		Map<String, Object> result = new HashMap<String, Object>();

		try {
			String param = null;
			// When decoding is on, the payload comes from RestServer; otherwise getData reads it
			// unchanged from the query string or body.
			if (decodeRequired) {
				param = server.getRestData();
			} else {
				param = getData(request, response);
			}

			// A null payload, which getData returns on a read failure or a GET with no query, gets
			// the default error message, as does an empty one.
			if (param != null && !"".equals(param)) {
				Map map = StringUtil.getRequest(param);
				// Expects a dirs list of maps, each holding id and file_directory; a dirs value
				// that is not a List throws here and ends in status 500.
				List terms = (List) map.get("dirs");

				if (map != null && terms != null) {
					for (int i = 0; i < terms.size(); i++) {
						Map tm = (Map) terms.get(i);
						String id = (String) tm.get("id");
						String clazz = (String) tm.get("file_directory");

						ApiInfo ai = handler.getComment(id, clazz);
						// SampleHandler returns null only for an empty or unloadable class name,
						// which this string marks; a class without TypeRestful still yields an
						// empty ApiInfo. If an id repeats, only its last entry is kept.
						result.put(id, ai == null ? "ClassNotFoundException" : ai);
					}

					// Sends a single JSON object for all entries, keyed by id, once every entry
					// has been handled.
					server.sendRestData(JsonUtil.formatToJsonString(result));
				} else {
					server.sendRestData(ErrorMessage.getDefaultErrorMessage());
				}
			} else {
				server.sendRestData(ErrorMessage.getDefaultErrorMessage());
			}
		}
		catch (IOException e) {
			// Errors are only printed and reported as status 500; no body is written here.
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		// POST takes the whole GET path; getData still tells the two apart by request method.
		this.doGet(request, response);
	}

	public String getData(HttpServletRequest request, HttpServletResponse response) {
		String method = request.getMethod();
		String ret = null;
		// Any method other than GET is read from the request body.
		if (method.equalsIgnoreCase("get")) {
			ret = request.getQueryString();
		} else {
			StringBuffer data = new StringBuffer();
			String line = null;
			BufferedReader reader = null;

			try {
				reader = request.getReader();

				// Lines are joined without their line breaks, so a multi-line body arrives as one
				// line.
				while ((line = reader.readLine()) != null) {
					data.append(line);
				}
			} catch (IOException e) {
				return null;
			}

			ret = data.toString();
		}
		return ret;
	}
}

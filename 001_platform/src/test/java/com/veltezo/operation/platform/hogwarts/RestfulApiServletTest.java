/*
 * Tests the API description servlet end to end with Spring mock requests. It also tests the
 * DefaultHandler that turns a GeneralRestful annotation into JSON, and the local database
 * connection. The call helper configures a fresh servlet for each request, so base64 mode is set
 * through the init parameter every time.
 */
package com.veltezo.operation.platform.hogwarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.veltezo.operation.platform.annotation.GeneralRestful;
import com.veltezo.operation.platform.hogwarts.restfulapi.RestfulApiServlet;
import com.veltezo.operation.platform.hogwarts.service.impl.DefaultHandler;
import com.veltezo.operation.platform.hogwarts.util.DbConnection;

public class RestfulApiServletTest {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	@GeneralRestful(author = "tester", version = "2.0", desc = "orders", example = "ex",
			func = {"@desc:add order@method:post@url:/order/add@params:[int id custid][String name cname][int page]@return:int",
					"@desc:list orders@params:@return:list"})
	public static class Documented {
	}

	/**
	 * Request data goes in the query string for GET and in the UTF-8 body otherwise. The reply is
	 * always Base64-decoded before JSON parsing, even when the base64 init parameter is false.
	 */
	private static Map call(String base64, String method, String data) throws Exception {
		RestfulApiServlet servlet = new RestfulApiServlet();
		MockServletConfig config = new MockServletConfig();
		config.addInitParameter("base64", base64);
		servlet.init(config);
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/restfulapi");
		if ("GET".equals(method)) {
			request.setQueryString(data);
		} else {
			request.setContent(data.getBytes("UTF-8"));
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return MAPPER.readValue(Base64.decodeBase64(response.getContentAsString()), Map.class);
	}

	@Test
	public void describesNamedClasses() throws Exception {
		// Two entries keyed by id, a class that exists and a name that cannot be loaded, so one
		// request covers both outcomes.
		String json = "{\"dirs\":[{\"id\":\"1\",\"file_directory\":\"" + DbConnection.class.getName()
				+ "\"},{\"id\":\"2\",\"file_directory\":\"no.such.Class\"}]}";
		Map result = call("true", "POST", Base64.encodeBase64String(json.getBytes("UTF-8")));
		Map api = (Map) result.get("1");
		assertEquals(DbConnection.class.getName(), api.get("clazz"));
		assertEquals("Alex_Dev", api.get("author"));
		assertEquals("1.2", api.get("version"));
		List<Map> func = (List<Map>) api.get("func");
		assertEquals(3, func.size());
		assertEquals("/order/show/", func.get(0).get("mapping"));
		assertEquals("begin", ((Map) ((List) func.get(0).get("params")).get(0)).get("name"));
		assertEquals("lasaplease", ((Map) func.get(0).get("returns")).get("desc"));
		// A class that cannot be loaded does not fail the request; its id maps to the exception's
		// simple name.
		assertEquals("ClassNotFoundException", result.get("2"));

		// An empty body and a GET with no query both come back as status -1.
		assertEquals(-1, call("true", "POST", "").get("status"));
		assertEquals(-1, call("true", "GET", null).get("status"));
	}

	@Test
	public void rawInputWhenBase64IsOff() throws Exception {
		String json = "{\"dirs\":[{\"id\":\"9\",\"file_directory\":\"" + DbConnection.class.getName() + "\"}]}";
		assertEquals("Alex_Dev", ((Map) call("false", "POST", json).get("9")).get("author"));
	}

	@Test
	public void defaultHandlerGivesGeneralRestful() throws Exception {
		String text = new DefaultHandler().getComment("7", Documented.class.getName());
		Map result = MAPPER.readValue(text, Map.class);
		assertEquals("0", result.get("status"));
		Map api = (Map) result.get("7");
		assertEquals("tester", api.get("author"));
		assertEquals("orders", api.get("desc"));
		Map func = (Map) ((List) api.get("func")).get(0);
		assertEquals("add order", func.get("desc"));
		assertEquals("/order/add", func.get("url"));
		assertEquals("int", func.get("return"));
		List<Map> params = (List<Map>) func.get("params");
		assertEquals(3, params.size());
		assertEquals("String", params.get(1).get("type"));
		assertEquals("cname", params.get(1).get("desc"));
		assertEquals("page", params.get(2).get("name"));
		assertEquals("", params.get(2).get("desc"));
		assertEquals(0, ((List) ((Map) ((List) api.get("func")).get(1)).get("params")).size());
		// Returns null both for a name that cannot be loaded and for DbConnection, even though the
		// servlet above still describes DbConnection.
		assertNull(new DefaultHandler().getComment("8", "no.such.Class"));
		assertNull(new DefaultHandler().getComment("9", DbConnection.class.getName()));
	}

	@Test
	public void dbConnectionOpensLocalDatabase() throws Exception {
		Connection conn = DbConnection.getConnection();
		try {
			// Needs a database reachable from the test machine; isValid waits at most two seconds.
			assertTrue(conn.isValid(2));
		} finally {
			conn.close();
		}
	}
}

package com.veltezo.operation.platform.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class DefaultClientTest {
    private static HttpServer server;
    private static String base;

    /** Answers 201 with "METHOD uri" and the request body, and the method in header X-Method. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[512];
                for (int len; (len = in.read(buf)) != -1;) {
                    body.write(buf, 0, len);
                }
                byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?"
                        + exchange.getRequestURI().getRawQuery() + "\n" + body.toString("UTF-8")).getBytes("UTF-8");
                exchange.getResponseHeaders().add("X-Method", exchange.getRequestMethod());
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                exchange.sendResponseHeaders(201, head ? -1 : reply.length);
                OutputStream out = exchange.getResponseBody();
                if (!head) {
                    out.write(reply);
                }
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void everyCallShowsWhatTheServerSent() throws Exception {
        ResponseResult get = ClientFactory.getClient().get(base + "?a=1");
        assertEquals(201, get.getStatusCode());
        assertEquals("GET", get.getHeaders().get("X-Method"));
        assertTrue(get.getContent().startsWith("GET /echo?a=1"));

        File file = File.createTempFile("upload", ".txt");
        file.deleteOnExit();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write("file body".getBytes());
        fos.close();
        Map<String, String> form = Collections.singletonMap("field", "value1");
        String post = ClientFactory.getClient().post(base, form, file).getContent();
        assertTrue(post, post.startsWith("POST") && post.contains("value1") && post.contains("file body"));
        String put = ClientFactory.getClient().put(base, form).getContent();
        assertTrue(put, put.startsWith("PUT") && put.contains("name=\"field\"") && put.contains("value1"));
        assertTrue(ClientFactory.getClient().delete(base + "?id=7").getContent().startsWith("DELETE /echo?id=7"));
        ResponseResult head = ClientFactory.getClient().head(base);
        assertEquals(201, head.getStatusCode());
        assertEquals("HEAD", head.getHeaders().get("X-Method"));

        assertTrue(ClientFactory.getClient().get(base + "?q=x y", "utf8").getContent().startsWith("GET /echo?q=x+y"));
        assertTrue(ClientFactory.getClient().delete(base + "?q=中", null).getContent().startsWith("DELETE /echo?q=%E4%B8%AD"));
        assertEquals("HEAD", ClientFactory.getClient().head(base + "?q=a b", "utf8").getHeaders().get("X-Method"));
        assertTrue(ClientFactory.getClient().post(base + "?q=a b", form, "utf8").getContent().startsWith("POST /echo?q=a+b"));
        assertTrue(ClientFactory.getClient().put(base + "?q=a b", form, "utf8").getContent().startsWith("PUT /echo?q=a+b"));

        String text = ClientFactory.getClient().postStringASFile(base, "文本内容", "a.txt").getContent();
        assertTrue(text, text.contains("filename=\"a.txt\"") && text.contains("文本内容"));
        String stream = ClientFactory.getClient().postInputStreamASFile(base,
                new ByteArrayInputStream("streamed".getBytes()), "b.bin").getContent();
        assertTrue(stream, stream.contains("filename=\"b.bin\"") && stream.contains("streamed"));
    }

    @Test
    public void formValuesAreSentAsUtf8() {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("name", "张三");
        form.put("city", "Zürich");
        String post = ClientFactory.getClient().post(base, form).getContent();
        assertTrue(post, post.contains("张三") && post.contains("Zürich"));
        String put = ClientFactory.getClient().put(base, form).getContent();
        assertTrue(put, put.contains("张三") && put.contains("Zürich"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void postWithNothingToSendThrows() {
        ClientFactory.getClient().post(base, null, (File[]) null);
    }
}

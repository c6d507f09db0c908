/*
 * Starts an embedded Jetty server on a loopback port chosen at start, for tests to send requests
 * through HttpCompressFilter and FrameWorkFilter to an echo servlet and, optionally, to a Spring
 * MVC dispatcher. It also gives client helpers for those tests: Base64 encoding and decoding, gzip
 * or deflate compression, and a plain POST. A test calls start, then port to build its URLs, sends
 * Base64 or compressed data with post, and decodes the reply. The echo servlet's reply reports
 * what arrived, so a test can check what the filters passed on.
 */
package com.veltezo.operation.platform.tsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

import com.veltezo.operation.platform.tsg.base.filter.FrameWorkFilter;
import com.veltezo.operation.platform.tsg.base.filter.HttpCompressFilter;

/**
 * A Jetty server on 127.0.0.1 with HttpCompressFilter (path /raw excluded) and FrameWorkFilter on
 * /*, an echo provider on /echo/* and /raw/*, and, when a config is given, Spring MVC on /.
 */
public class TestServer {

    public static Server start(Class<?> mvcConfig) throws Exception {
        // Port 0 lets the operating system pick a free port; port reads back the one chosen.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        FilterHolder compress = new FilterHolder(HttpCompressFilter.class);
        compress.setInitParameter("exclude", "/raw");
        context.addFilter(compress, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addFilter(FrameWorkFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(EchoServlet.class, "/echo/*");
        context.addServlet(EchoServlet.class, "/raw/*");
        if (null != mvcConfig) {
            AnnotationConfigWebApplicationContext mvc = new AnnotationConfigWebApplicationContext();
            mvc.register(mvcConfig);
            ServletHolder dispatcher = new ServletHolder(new DispatcherServlet(mvc));
            // An init order makes Jetty create the DispatcherServlet, and refresh the Spring
            // context, during server.start(), so a bad config fails start rather than the first
            // request.
            dispatcher.setInitOrder(1);
            context.addServlet(dispatcher, "/");
        }
        server.setHandler(context);
        server.start();
        return server;
    }

    public static int port(Server server) {
        // Call this only after start, since the port picked for 0 is known only once the connector
        // is bound.
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public static String b64(String text) {
        return Base64.encodeBase64String(text.getBytes(StandardCharsets.UTF_8));
    }

    static String unb64(String text) {
        // This is null-safe because a GET or DELETE without a query string gives null raw data.
        // For example, "aGk=" decodes to "hi".
        return null == text ? null : new String(Base64.decodeBase64(text), StandardCharsets.UTF_8);
    }

    /** Base64 of the gzip or deflate (zlib) bytes of text. */
    public static String compress(String text, boolean gzip) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // GZIPOutputStream writes the gzip format, while DeflaterOutputStream writes zlib format
        // with its header and checksum.
        OutputStream out = gzip ? new GZIPOutputStream(bytes) : new DeflaterOutputStream(bytes);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        // Closing finishes the deflater and writes the trailer; reading bytes before this would
        // give truncated data.
        out.close();
        return Base64.encodeBase64String(bytes.toByteArray());
    }

    /** A plain POST; returns "status body". */
    public static String post(String url, Map<String, String> headers, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // HttpURLConnection.getInputStream throws IOException for a status of 400 or more, so a
        // 500 from /fail surfaces as an exception, not as "500 ...".
        return conn.getResponseCode() + " " + read(conn.getInputStream());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int len; -1 != (len = in.read(buf));) {
            out.write(buf, 0, len);
        }
        return out.toString("UTF-8");
    }

    /**
     * Answers "METHOD path data=<decoded data> seq=<tn-sequence-id> raw=<data as received>", as
     * Base64; /text answers plain with TN-RES-DATA-TYPE json/text, /gzip and /deflate compress the
     * reply, /fail answers 500.
     */
    public static class EchoServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // GET and DELETE carry their data in the query string, taken as sent without URL
            // decoding; every other method carries it in the body.
            String raw = "GET".equals(req.getMethod()) || "DELETE".equals(req.getMethod())
                    ? req.getQueryString() : read(req.getInputStream());
            String path = req.getPathInfo();
            if ("/fail".equals(path)) {
                resp.sendError(500);
                return;
            }
            // For example, a POST to /echo/abc with body "aGk=" and tn-sequence-id 7 gives "POST
            // /echo/abc data=hi seq=7 raw=aGk=". A missing header gives "seq=null".
            String text = req.getMethod() + " " + req.getServletPath() + path + " data=" + unb64(raw)
                    + " seq=" + req.getHeader("tn-sequence-id") + " raw=" + raw;
            String reply = b64(text);
            if ("/text".equals(path)) {
                resp.setHeader("TN-RES-DATA-TYPE", "json/text");
                reply = text;
            } else if ("/gzip".equals(path) || "/deflate".equals(path)) {
                resp.setHeader("TN-DATA-COMPRESS-TYPE", path.substring(1));
                reply = compress(reply, "/gzip".equals(path));
            }
            resp.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
        }
    }
}

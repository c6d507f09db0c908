package com.veltezo.operation.platform.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * STAND-IN for the LLT scheduler's feedback receiver, which cannot be had here. Takes each
 * feedback POST (ExcutionResponseVo or ExecutorNodeUpdateDataVo JSON as the plain body), logs and
 * keeps it, and answers llt ResponseVo JSON with success true.
 */
public class LltFeedbackStub implements HttpHandler {
    private static final Logger LOG = LoggerFactory.getLogger(LltFeedbackStub.class);
    private static final ObjectMapper JSON = new ObjectMapper();
    private final List<Map<String, Object>> received = new ArrayList<Map<String, Object>>();

    /** Every feedback so far, each with its request path under "path". */
    public synchronized List<Map<String, Object>> getReceived() {
        return new ArrayList<Map<String, Object>>(received);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        LOG.info("[llt-stub] feedback to {}: {}", exchange.getRequestURI(), body);
        Map<String, Object> feedback = JSON.readValue(body, Map.class);
        feedback.put("path", exchange.getRequestURI().getPath());
        synchronized (this) {
            received.add(feedback);
        }
        reply(exchange, "{\"success\":true,\"msg\":\"received\"}");
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int len; -1 != (len = in.read(buf));) {
            out.write(buf, 0, len);
        }
        return out.toString("UTF-8");
    }

    static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

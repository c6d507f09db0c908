package com.veltezo.operation.platform.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * STAND-IN for the TBS numbering service's interval controller, which cannot be had here. HTTP,
 * platform REST (request data and reply are Base64 of UTF-8 text). queryIntreval (GET) answers
 * the intervals of a group and type, creating the first one; createIntreval (POST) creates the
 * next. Intervals live in memory: next id, next free range of a set size for the group and type,
 * with a set cordon. Replies are ResponseVo {success, msg, data}.
 */
public class TbsIntervalStub implements HttpHandler {
    public static final String QUERY = "TBS.Numerical.IntervalController.queryIntreval";
    public static final String CREATE = "TBS.Numerical.IntervalController.createIntreval";
    public static final String QUERY_MAPPING = "/tbs/numerical/interval/query";
    public static final String CREATE_MAPPING = "/tbs/numerical/interval/create";
    private static final Logger LOG = LoggerFactory.getLogger(TbsIntervalStub.class);
    private static final ObjectMapper JSON = new ObjectMapper();

    private final long size;
    private final long cordon;
    private final List<Map<String, Object>> intervals = new ArrayList<Map<String, Object>>();

    public TbsIntervalStub(long size, long cordon) {
        this.size = size;
        this.cordon = cordon;
    }

    /** Records this stand-in at address (host:port) as the provider of both services. */
    public static void registerWith(TsgRegistryStub registry, String address) {
        registry.addProvider(service(QUERY, QUERY_MAPPING, "GET"), address);
        registry.addProvider(service(CREATE, CREATE_MAPPING, "POST"), address);
    }

    private static Map<String, Object> service(String name, String mapping, String method) {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("name", name);
        info.put("mapping", mapping);
        info.put("method", method);
        info.put("subSystem", "TBS");
        return info;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String raw = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
                : LltFeedbackStub.read(exchange.getRequestBody());
        String data = new String(Base64.decodeBase64(null == raw ? "" : raw), StandardCharsets.UTF_8);
        LOG.info("[tbs-stub] {} {}", path, data);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        try {
            Map<String, Object> request = JSON.readValue(data, Map.class);
            int group = ((Number) request.get("intervalGroup")).intValue();
            int type = ((Number) request.get("intervalType")).intValue();
            synchronized (this) {
                if (QUERY_MAPPING.equals(path)) {
                    List<Map<String, Object>> found = find(group, type);
                    if (found.isEmpty()) {
                        found.add(create(group, type));
                    }
                    reply.put("data", found);
                } else if (CREATE_MAPPING.equals(path)) {
                    reply.put("data", create(group, type));
                } else {
                    throw new IllegalArgumentException("no such service " + path);
                }
            }
            reply.put("success", true);
            reply.put("msg", "ok");
        } catch (RuntimeException e) {
            reply.put("success", false);
            reply.put("msg", e.toString());
        }
        LltFeedbackStub.reply(exchange, Base64.encodeBase64String(JSON.writeValueAsBytes(reply)));
    }

    private List<Map<String, Object>> find(int group, int type) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> interval : intervals) {
            if (interval.get("groupType").equals(group) && interval.get("type").equals(type)) {
                found.add(interval);
            }
        }
        return found;
    }

    private Map<String, Object> create(int group, int type) {
        long min = 1;
        for (Map<String, Object> interval : find(group, type)) {
            min = Math.max(min, (Long) interval.get("max") + 1);
        }
        Map<String, Object> interval = new LinkedHashMap<String, Object>();
        interval.put("id", intervals.size() + 1);
        interval.put("min", min);
        interval.put("max", min + size - 1);
        interval.put("cordon", cordon);
        interval.put("groupType", group);
        interval.put("type", type);
        interval.put("typeDesc", "type " + type);
        interval.put("delFlag", 0);
        intervals.add(interval);
        LOG.info("[tbs-stub] new interval {}", interval);
        return interval;
    }
}

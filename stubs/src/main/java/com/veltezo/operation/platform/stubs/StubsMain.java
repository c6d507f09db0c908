package com.veltezo.operation.platform.stubs;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the stand-ins (see README): the TSG registry on tsg.port (9100), and on http.port (9101)
 * the LLT feedback receiver under /llt and the TBS interval service under /tbs, recorded in the
 * registry as the provider of the two TBS services. Settings are system properties: tsg.port,
 * tsg.region, tsg.vgroups, tsg.concurrency ("service=limit,..."), http.port, tbs.size (interval
 * size, 1000), tbs.cordon (100).
 */
public class StubsMain {

    public static void main(String[] args) throws Exception {
        Map<String, Integer> limits = new LinkedHashMap<String, Integer>();
        for (String pair : System.getProperty("tsg.concurrency", "").split(",")) {
            if (pair.contains("=")) {
                limits.put(pair.substring(0, pair.indexOf('=')).trim(), Integer.valueOf(pair.substring(pair.indexOf('=') + 1).trim()));
            }
        }
        TsgRegistryStub registry = new TsgRegistryStub(Integer.getInteger("tsg.port", 9100), System.getProperty("tsg.region", "region1"),
                System.getProperty("tsg.vgroups", ""), limits).start();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.port", 9101)), 0);
        http.createContext("/llt", new LltFeedbackStub());
        http.createContext("/tbs", new TbsIntervalStub(Long.getLong("tbs.size", 1000), Long.getLong("tbs.cordon", 100)));
        http.start();
        TbsIntervalStub.registerWith(registry, "127.0.0.1:" + http.getAddress().getPort());
        Thread.currentThread().join();
    }
}

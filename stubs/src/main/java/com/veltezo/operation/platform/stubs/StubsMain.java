package com.veltezo.operation.platform.stubs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the stand-ins (see README): the TSG registry on tsg.port (9100). Settings are system
 * properties: tsg.port, tsg.region, tsg.vgroups, tsg.concurrency ("service=limit,...").
 */
public class StubsMain {

    public static void main(String[] args) throws Exception {
        Map<String, Integer> limits = new LinkedHashMap<String, Integer>();
        for (String pair : System.getProperty("tsg.concurrency", "").split(",")) {
            if (pair.contains("=")) {
                limits.put(pair.substring(0, pair.indexOf('=')).trim(), Integer.valueOf(pair.substring(pair.indexOf('=') + 1).trim()));
            }
        }
        new TsgRegistryStub(Integer.getInteger("tsg.port", 9100), System.getProperty("tsg.region", "region1"),
                System.getProperty("tsg.vgroups", ""), limits).start();
        Thread.currentThread().join();
    }
}

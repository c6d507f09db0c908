package com.veltezo.operation.platform.tsg.client.common;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The HTTP port of the servlet container this client runs in.
 */
public class ServicePort {
    private static final int DEFAULT_PORT = 8080;

    /**
     * The port of the container's HTTP/1.1 connector where the container publishes it over JMX,
     * else 8080.
     */
    public static int getTomcatPort() {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            // Connector MBeans of any domain; the first HTTP/1.1 one with scheme http wins, so
            // https and AJP connectors are skipped.
            Set<ObjectName> names = server.queryNames(new ObjectName("*:type=Connector,*"), null);
            for (ObjectName name : names) {
                Object protocol = server.getAttribute(name, "protocol");
                if (String.valueOf(protocol).startsWith("HTTP/1.1") && "http".equals(server.getAttribute(name, "scheme"))) {
                    return Integer.parseInt(String.valueOf(server.getAttribute(name, "port")));
                }
            }
        } catch (Exception e) {
            // no container connector to read
        }
        // Also reached when no connector matches or the port attribute is not an integer.
        return DEFAULT_PORT;
    }
}

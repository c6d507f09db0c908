package com.veltezo.operation.platform.webapp;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Scanner;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.veltezo.operation.platform.stubs.TsgRegistryStub;

/** The webapp's Spring context starts against the registry stand-in and MariaDB and registers. */
public class WebappContextTest {

    private static void load(String schema) throws Exception {
        // The "\\A" delimiter makes the Scanner return the whole script as one token.
        String sql = new Scanner(WebappContextTest.class.getResourceAsStream(schema), "UTF-8").useDelimiter("\\A").next();
        Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
        try {
            Statement statement = conn.createStatement();
            // The script is split at every semicolon, so no statement may contain one inside a
            // string or body. Blank pieces, such as the one after the last semicolon, are skipped.
            for (String one : sql.split(";")) {
                if (!one.trim().isEmpty()) {
                    statement.execute(one);
                }
            }
        } finally {
            conn.close();
        }
    }

    @Test
    public void contextStartsAndRegisters() throws Exception {
        load("/dblog-schema.sql");
        load("/tbs-schema.sql");
        TsgRegistryStub registry = new TsgRegistryStub(0, "r1", "", Collections.<String, Integer>emptyMap()).start();
        // Both properties are set before refresh so they already exist while the context starts.
        System.setProperty("tsg.registry", "127.0.0.1:" + registry.getPort());
        System.setProperty("http.port", "18080");
        XmlWebApplicationContext context = new XmlWebApplicationContext();
        context.setServletContext(new MockServletContext());
        context.setConfigLocation("classpath:spring-context.xml");
        try {
            context.refresh();
            // This polls at most 100 times 50 ms, about 5 seconds, for the event the registry
            // records on a region query (type 9). A timeout does not fail here; the assertion
            // below fails and prints the events seen.
            for (int i = 0; i < 100 && !registry.getEvents().contains("client 127.0.0.1:18080"); i++) {
                Thread.sleep(50);
            }
            assertTrue(registry.getEvents().toString(),
                    registry.getEvents().contains("subscribe TBS.Numerical.IntervalController.queryIntreval")
                    && registry.getEvents().contains("client 127.0.0.1:18080"));
        } finally {
            context.close();
            registry.stop();
        }
    }
}

/*
 * Drives the numbering service end to end. Class setup loads the schema script into a local MySQL
 * server, empties the numbering table, starts the registry stub and an HTTP server serving the TBS
 * interval stub, then boots the Spring context. Each step leaves state the next one relies on:
 * step1 registers the provider, step2 creates a second ORDER interval, step3 fills the table and
 * step4 consumes numbers. Direct SQL counts check the table, and NumericalCache is read and
 * swapped to watch and isolate the cache.
 */
package com.veltezo.operation.platform.tbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.sun.net.httpserver.HttpServer;
import com.veltezo.operation.platform.stubs.TbsIntervalStub;
import com.veltezo.operation.platform.stubs.TsgRegistryStub;
import com.veltezo.operation.platform.tbs.client.NumericalIntervalClient;
import com.veltezo.operation.platform.tbs.exception.NoExistNumericalException;
import com.veltezo.operation.platform.tbs.monitor.NumericalIntervalMonitor;
import com.veltezo.operation.platform.tbs.numerical.manager.NumericalCache;
import com.veltezo.operation.platform.tbs.numerical.manager.NumericalDefinition;
import com.veltezo.operation.platform.tbs.numerical.service.INumericalService;
import com.veltezo.operation.platform.tbs.numerical.vo.IntervalCreateVo;
import com.veltezo.operation.platform.tbs.numerical.vo.IntervalQueryVo;
import com.veltezo.operation.platform.tbs.numerical.vo.IntervalVo;
import com.veltezo.operation.platform.tbs.util.constants.IntervalGroup;
import com.veltezo.operation.platform.tsg.client.service.ServiceTree;

/**
 * The numbering service in its Spring context, against MariaDB and, through the registry
 * stand-in, the TBS interval stand-in (intervals of 20 numbers, cordon 5). The steps build on
 * each other, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NumericalServiceTest {
    /**
     * The URL names no database, so every statement qualifies its table as tbs.numerical.
     */
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/?useSSL=false&allowPublicKeyRetrieval=true";
    private static TsgRegistryStub registry;
    private static HttpServer http;
    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void start() throws Exception {
        // The \A delimiter makes next() return the whole resource as one string.
        String schema = new Scanner(NumericalServiceTest.class.getResourceAsStream("/tbs-schema.sql"), "UTF-8")
                .useDelimiter("\\A").next();
        Connection conn = DriverManager.getConnection(URL, "root", "");
        try {
            Statement statement = conn.createStatement();
            // Runs one statement per execute call by splitting on semicolons, so no statement in
            // the script may contain a semicolon of its own; blank pieces, such as the text after
            // the last semicolon, are skipped.
            for (String sql : schema.split(";")) {
                if (!sql.trim().isEmpty()) {
                    statement.execute(sql);
                }
            }
            // Removes rows from earlier runs so the counts in step3 and step4 start from an empty
            // table.
            statement.execute("DELETE FROM tbs.numerical");
        } finally {
            conn.close();
        }
        // Port 0 lets the system pick a free port, which getPort reads back for the tsg.registry
        // property.
        registry = new TsgRegistryStub(0, "r1", "", Collections.<String, Integer>emptyMap()).start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This stub hands out intervals of 20 numbers with cordon 5, which is why step2 expects
        // the next interval to start at 21.
        http.createContext("/tbs", new TbsIntervalStub(20, 5));
        http.start();
        // The property is set before the context is created, because the context is built from it
        // in the next line.
        System.setProperty("tsg.registry", "127.0.0.1:" + registry.getPort());
        context = new ClassPathXmlApplicationContext("tbs-test.xml");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Closes the context before stopping the servers it was started against.
        context.close();
        http.stop(0);
        registry.stop();
    }

    /**
     * Counts rows of interval type 1 in one group; where is appended as raw SQL and must start
     * with AND, or be empty to count the whole group.
     */
    private static int count(int group, String where) throws Exception {
        Connection conn = DriverManager.getConnection(URL, "root", "");
        try {
            ResultSet rs = conn.createStatement().executeQuery(
                    "SELECT COUNT(*) FROM tbs.numerical WHERE interval_type = 1 AND interval_group = " + group + where);
            rs.next();
            return rs.getInt(1);
        } finally {
            conn.close();
        }
    }

    /**
     * Every query in this test asks for interval type 1 of the given group.
     */
    private static IntervalQueryVo query(IntervalGroup group) {
        IntervalQueryVo query = new IntervalQueryVo();
        query.setIntervalGroup(group);
        query.setIntervalType(1);
        return query;
    }

    @Test
    public void step1UnknownServiceRaises() throws Exception {
        // No provider is registered yet, so the call must fail with the missing-service message;
        // fail() throws AssertionError, which is not an Exception and so escapes the catch.
        try {
            context.getBean(NumericalIntervalClient.class).queryNumericalInterval(query(IntervalGroup.ORDER));
            fail("no provider yet");
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("服务不存在"));
        }
        // Registers the stub as provider, then polls up to 100 times at 50 ms, about 5 s, until
        // the service tree knows the create service, so step2 does not race the registry.
        TbsIntervalStub.registerWith(registry, "127.0.0.1:" + http.getAddress().getPort());
        for (int i = 0; i < 100 && !ServiceTree.getServiceTree().containsKey(TbsIntervalStub.CREATE); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void step2IntervalClientQueriesAndCreates() throws Exception {
        NumericalIntervalClient client = context.getBean(NumericalIntervalClient.class);
        // On the empty table the ORDER query returns the single interval 1..20 with group type 2,
        // the group that count(2, ...) reads.
        List<IntervalVo> found = client.queryNumericalInterval(query(IntervalGroup.ORDER));
        assertEquals(1, found.size());
        assertEquals(Long.valueOf(1), found.get(0).getMin());
        assertEquals(Long.valueOf(20), found.get(0).getMax());
        assertEquals(Integer.valueOf(2), found.get(0).getGroupType());
        IntervalCreateVo create = new IntervalCreateVo();
        create.setIntervalGroup(IntervalGroup.ORDER);
        create.setIntervalType(1);
        create.setNum(1L);
        // One more interval continues after the previous max: 20 + 1 gives min 21, and the stub's
        // cordon 5 comes back with it.
        IntervalVo created = client.createNumericalInterval(create);
        assertEquals(Long.valueOf(21), created.getMin());
        assertEquals(Long.valueOf(5), created.getCordon());
        assertEquals(2, client.queryNumericalInterval(query(IntervalGroup.ORDER)).size());
    }

    @Test
    public void step3MonitorFillsLastIntervals() throws Exception {
        NumericalIntervalMonitor monitor = context.getBean(NumericalIntervalMonitor.class);
        // One refresh writes the numbers of each group's last interval: 1..20 unused in group 1,
        // and 21..40 in group 2 with nothing below 21.
        monitor.refreshNumericalInterval();
        assertEquals(20, count(1, " AND numerical BETWEEN 1 AND 20 AND used = 0"));
        assertEquals(20, count(2, " AND numerical BETWEEN 21 AND 40"));
        assertEquals(0, count(2, " AND numerical < 21"));
        // A second refresh must not add rows: group 1 still holds exactly 20.
        monitor.refreshNumericalInterval();
        assertEquals(20, count(1, ""));

        List<NumericalDefinition> definitions = NumericalCache.getDefinitions();
        // With no definitions the refresh must throw; the finally puts the saved definitions back
        // so later steps see the cache unchanged.
        NumericalCache.setDefinitions(Collections.<NumericalDefinition>emptyList());
        try {
            monitor.refreshNumericalInterval();
            fail("no definitions");
        } catch (Exception expected) {
        } finally {
            NumericalCache.setDefinitions(definitions);
        }
    }

    @Test
    public void step4NumbersHandedOutAndNewIntervalPastCordon() throws Exception {
        INumericalService service = context.getBean(INumericalService.class);
        // ORDER numbers come from the last ORDER interval, 21..40, so the first one handed out is
        // 21.
        assertEquals(Long.valueOf(21), service.getOrderNum(1));
        // PRODUCT numbers come out in order as 1..16 and are marked used in the table; 20 - 16
        // leaves 4, below the cordon of 5, and the test then expects a new PRODUCT interval.
        for (long expected = 1; expected <= 16; expected++) {
            assertEquals(Long.valueOf(expected), service.getProductNum(1));
        }
        assertEquals(16, count(1, " AND used = 1"));
        // Polls up to about 5 s, because the new interval may reach the cache after getProductNum
        // has returned.
        for (int i = 0; i < 100 && NumericalCache.getLastInterval(IntervalGroup.PRODUCT, 1).getMin() != 21; i++) {
            Thread.sleep(50);
        }
        assertEquals(Long.valueOf(21), NumericalCache.getLastInterval(IntervalGroup.PRODUCT, 1).getMin());
        try {
            // Type 9 has no interval, so the service raises NoExistNumericalException.
            service.getProductNum(9);
            fail("no interval of type 9");
        } catch (NoExistNumericalException expected) {
        }
    }

    @Test
    public void step5ReadersSeeWholeListsWhileTheCacheRefreshes() throws Exception {
        // 2000 PRODUCT intervals with ids 1..2000 make each refresh long enough for reads to
        // overlap it.
        final List<IntervalVo> many = new ArrayList<IntervalVo>();
        for (int id = 1; id <= 2000; id++) {
            IntervalVo vo = new IntervalVo();
            vo.setId(id);
            vo.setGroupType(1);
            vo.setType(1);
            vo.setDelFlag(0);
            many.add(vo);
        }
        // Answers from memory alone: PRODUCT gets the 2000 intervals and every other group an
        // empty list.
        NumericalIntervalClient fast = new NumericalIntervalClient() {
            @Override
            public List<IntervalVo> queryNumericalInterval(IntervalQueryVo queryVo) {
                return IntervalGroup.PRODUCT == queryVo.getIntervalGroup() ? many : Collections.<IntervalVo>emptyList();
            }
        };
        List<NumericalDefinition> definitions = NumericalCache.getDefinitions();
        // Points the cache at this client; the finally restores the context's client with the same
        // definitions.
        NumericalCache.init(definitions, fast);
        try {
            NumericalCache.refreshCache();
            // Refreshes 300 times on another thread; an exception just ends that thread, and with
            // it the read loop below.
            Thread refresher = new Thread(() -> {
                for (int i = 0; i < 300; i++) {
                    try {
                        NumericalCache.refreshCache();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            refresher.start();
            while (refresher.isAlive()) {
                // Every read during a refresh must see the last interval with id 2000, so a reader
                // never meets a half-built list.
                assertEquals(Integer.valueOf(2000), NumericalCache.getLastInterval(IntervalGroup.PRODUCT, 1).getId());
            }
        } finally {
            NumericalCache.init(definitions, context.getBean(NumericalIntervalClient.class));
        }
    }
}

/*
 * Integration tests for the database log. They load the shipped schema into a local server on port
 * 3306, start the background writer, send events at each level and poll the query API until rows
 * appear. Other tests stop and restart the writer, drive the level service over mock HTTP, start a
 * second copy of the log classes with a changed properties file, and call the writer directly. All
 * tests share the one running writer, so each uses a fresh user name and restarts the writer after
 * stopping it.
 */
package com.veltezo.operation.platform.base.dblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class BaseDbLogTest {
    /**
     * Log type 0 is the operate log: its insert SQL is sql_insert_operate_0, and the level service
     * path calls it operate.
     */
    private static final int OPERATE = 0;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** Loads the shipped schema into the local MariaDB, then starts the writer from dblog.properties. */
    @BeforeClass
    public static void start() throws Exception {
        // The \A delimiter makes next() return the whole stream as one token.
        String sql = new Scanner(BaseDbLogTest.class.getResourceAsStream("/dblog-schema.sql"), "UTF-8")
                .useDelimiter("\\A").next();
        Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
        try {
            Statement statement = conn.createStatement();
            // Each statement runs on its own; blank pieces, such as the one after the final
            // semicolon, are skipped.
            for (String one : sql.split(";")) {
                if (!one.trim().isEmpty()) {
                    statement.execute(one);
                }
            }
        } finally {
            conn.close();
        }
        BaseDbLog.start();
    }

    @AfterClass
    public static void stop() {
        BaseDbLog.stop();
    }

    /** Polls until at least count rows for the user are written, as the writer batches in the background. */
    private static List<HashMap<String, Object>> rows(String user, int count) throws InterruptedException {
        List<HashMap<String, Object>> rows = null;
        // Up to 100 tries 100 ms apart, about ten seconds in all. The last result is returned even
        // if it holds fewer than count rows.
        for (int i = 0; i < 100; i++) {
            rows = BaseDbLog.query(OPERATE, new Object[] {user});
            if (rows.size() >= count) {
                break;
            }
            Thread.sleep(100);
        }
        return rows;
    }

    @Test
    public void levelledLogsAreWrittenAndQueried() throws Exception {
        // A name unique to this run keeps rows from earlier runs or other tests out of the count.
        String user = "u" + System.nanoTime();
        // At the default level, info, the trace and debug events are dropped, so three of these
        // five reach the table.
        BaseDbLog.trace(OPERATE, new BaseDbLogEvent(user, "trace", "dropped"));
        BaseDbLog.debug(OPERATE, new BaseDbLogEvent(user, "debug", "dropped"));
        BaseDbLog.info(OPERATE, new BaseDbLogEvent(user, "info", "kept"));
        BaseDbLog.warn(OPERATE, new BaseDbLogEvent(user, "warn", null));
        BaseDbLog.error(OPERATE, new BaseDbLogEvent(user, "error", "kept"));
        List<HashMap<String, Object>> rows = rows(user, 3);
        // Waits a little beyond the first three rows and queries again, so a dropped event that
        // arrived late would still show up in the count.
        Thread.sleep(300);
        rows = BaseDbLog.query(OPERATE, new Object[] {user});
        assertEquals(3, rows.size());
        assertEquals("info", rows.get(0).get("action"));
        // The warn event was sent with a null detail, which is stored as NULL.
        assertNull(rows.get(1).get("detail"));
        assertEquals("error", rows.get(2).get("action"));
        // An unknown log type gives null, not an empty list.
        assertNull(BaseDbLog.query(5, new Object[] {user}));
    }

    @Test
    public void stopWritesWhatIsBatched() throws Exception {
        String user = "s" + System.nanoTime();
        BaseDbLog.error(OPERATE, new BaseDbLogEvent(user, "error", "at stop"));
        // Once the queue is empty the event is with the writer. The row found after stop therefore
        // shows that stop writes what the writer still holds.
        while (!BaseDbLogQueues.getQueue().isEmpty()) {
            Thread.sleep(10);
        }
        BaseDbLog.stop();
        try {
            assertEquals(1, rows(user, 1).size());
        } finally {
            // Restarted in finally so that later tests find a running writer.
            BaseDbLog.start();
        }
    }

    @Test
    public void stopWithQueuedNullArgumentStopsTheWriter() throws Exception {
        try {
            for (int i = 0; i < 50; i++) {
                // Every even i has a null detail, so 25 of the 50 queued events carry a null
                // argument at stop.
                BaseDbLog.error(OPERATE, new BaseDbLogEvent("u", "c-" + i, i % 2 == 0 ? null : "x"));
            }
            BaseDbLog.stop();
        } finally {
            BaseDbLog.start();
        }
        String user = "r" + System.nanoTime();
        // A write after restart must still land, which shows that stopping with those events
        // queued did not leave logging broken.
        BaseDbLog.error(OPERATE, new BaseDbLogEvent(user, "error", "after restart"));
        assertEquals(1, rows(user, 1).size());
    }

    private static Map call(String method, String uri) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(method, uri);
        MockHttpServletResponse response = new MockHttpServletResponse();
        new DbLogLevelService().service(request, response);
        return new ObjectMapper().readValue(response.getContentAsString(), Map.class);
    }

    @Test
    public void levelServiceShowsAndChangesLevel() throws Exception {
        assertEquals("level: info", call("GET", "/tdlm/dblog/operate").get("data"));
        Map changed = call("PUT", "/tdlm/dblog/operate/level/warn");
        String user = "l" + System.nanoTime();
        try {
            assertEquals(true, changed.get("success"));
            assertEquals("oldLevel: info , newLevel: warn", changed.get("data"));
            BaseDbLog.info(OPERATE, new BaseDbLogEvent(user, "info", "dropped"));
            BaseDbLog.warn(OPERATE, new BaseDbLogEvent(user, "warn", "kept"));
            rows(user, 1);
            Thread.sleep(300);
            List<HashMap<String, Object>> rows = BaseDbLog.query(OPERATE, new Object[] {user});
            assertEquals(1, rows.size());
            assertEquals("warn", rows.get(0).get("action"));
        } finally {
            // Restores info in finally so later tests see the default level; the reply is not
            // checked.
            call("PUT", "/tdlm/dblog/operate/level/INFO");
        }
        Map unknownType = call("GET", "/tdlm/dblog/nosuch");
        assertFalse((Boolean) unknownType.get("success"));
        // An unknown type, an unknown level and an unknown type on PUT all give the same error
        // code, 590003.
        assertEquals(590003, unknownType.get("errorCode"));
        Map unknownLevel = call("PUT", "/tdlm/dblog/operate/level/loud");
        assertFalse((Boolean) unknownLevel.get("success"));
        assertEquals(590003, unknownLevel.get("errorCode"));
        Map unknownTypePut = call("PUT", "/tdlm/dblog/nosuch/level/warn");
        assertFalse((Boolean) unknownTypePut.get("success"));
        assertEquals(590003, unknownTypePut.get("errorCode"));
        // A path too short to name a log type is rejected with a message.
        assertTrue(((String) call("GET", "/tdlm").get("msg")).contains("url is invaild"));
    }

    private static Properties shippedSettings() throws Exception {
        Properties settings = new Properties();
        settings.load(BaseDbLogTest.class.getResourceAsStream("/dblog.properties"));
        return settings;
    }

    @Test
    public void startWithoutTimeSettingUsesTheDefault() throws Exception {
        Properties settings = shippedSettings();
        // Without the time key, start must fall back to its default instead of failing.
        settings.remove("time");
        File dir = folder.newFolder();
        try (OutputStream out = new FileOutputStream(new File(dir, "dblog.properties"))) {
            settings.store(out, null);
        }
        // a loader of its own, so that BaseDbLog reads this dblog.properties and keeps its own state
        URL classes = BaseDbLog.class.getProtectionDomain().getCodeSource().getLocation();
        // Loads the log package child-first: its classes come from this loader, so their static
        // state is kept apart from the copy the other tests use.
        ClassLoader loader = new URLClassLoader(new URL[] {dir.toURI().toURL(), classes}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith(BaseDbLog.class.getPackage().getName())) {
                    // Everything outside the package, including the JDK and the libraries, comes
                    // from the test's own loader.
                    return super.loadClass(name, resolve);
                }
                // Takes the same per-name lock as ClassLoader.loadClass. Checking findLoadedClass
                // first avoids defining a class twice, which would throw LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return null != loaded ? loaded : findClass(name);
                }
            }

            @Override
            public URL getResource(String name) {
                // The temporary folder is searched first, so this loader's dblog.properties hides
                // the shipped one.
                URL own = findResource(name);
                return null != own ? own : super.getResource(name);
            }
        };
        Class<?> log = loader.loadClass(BaseDbLog.class.getName());
        log.getMethod("start").invoke(null);
        try {
            // A non-null writer field on this copy shows that start ran with the reduced settings.
            Field writer = log.getDeclaredField("writer");
            writer.setAccessible(true);
            assertNotNull(writer.get(null));
        } finally {
            log.getMethod("stop").invoke(null);
        }
    }

    @Test
    public void batchThatCannotBeWrittenIsReportedAsFailed() throws Exception {
        Properties settings = shippedSettings();
        LogConnectionInfo info = new LogConnectionInfo();
        info.setDriver(settings.getProperty("driver"));
        info.setIp(new String[] {settings.getProperty("ip")});
        info.setPort(settings.getProperty("port"));
        info.setUser(settings.getProperty("user"));
        info.setPassword(settings.getProperty("password"));
        info.setOptionInfo(settings.getProperty("option_info"));
        HashMap<Integer, LogConfigInfo> sql = new HashMap<Integer, LogConfigInfo>();
        sql.put(OPERATE, new LogConfigInfo(settings.getProperty("sql_insert_operate_0"), "operate"));
        BaseDbLogWriter writer = new BaseDbLogWriter();
        writer.setLogConnectionInfo(info);
        writer.setSql(sql);
        writer.setNum(1);
        // The cast passes a null array, not an array holding one null. With such an event the
        // insert cannot be done, so writeLog must report false.
        assertFalse(writer.writeLog(OPERATE, new BaseDbLogEvent((Object[]) null), true));
    }
}

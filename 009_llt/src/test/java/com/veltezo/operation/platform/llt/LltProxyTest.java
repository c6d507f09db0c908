package com.veltezo.operation.platform.llt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import com.sun.net.httpserver.HttpServer;
import com.veltezo.operation.platform.llt.context.SpringBeanContext;
import com.veltezo.operation.platform.llt.executor.data.packet.DataPacketVo;
import com.veltezo.operation.platform.llt.executor.thread.TaskExecutor;
import com.veltezo.operation.platform.llt.executor.thread.TaskThread;
import com.veltezo.operation.platform.llt.inteface.HttpEmbeddedProxy;
import com.veltezo.operation.platform.llt.inteface.ServletEmbeddedProxy;
import com.veltezo.operation.platform.stubs.LltFeedbackStub;

/**
 * Job packets posted to the proxies run on a Spring bean; the feedback goes to the scheduler's
 * feedback stand-in.
 */
public class LltProxyTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final CountDownLatch BLOCK = new CountDownLatch(1);
    private static final List<String> RUNS = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer http;
    private static LltFeedbackStub feedback;
    private static String base;
    private static AnnotationConfigApplicationContext context;

    public static class DemoJob {
        public void run(String param) {
            RUNS.add(param);
        }

        public void fail() {
            throw new IllegalStateException("job broke");
        }

        public void block() throws InterruptedException {
            BLOCK.await(30, TimeUnit.SECONDS);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        feedback = new LltFeedbackStub();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/llt", feedback);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/llt/";
        context = new AnnotationConfigApplicationContext();
        context.register(SpringBeanContext.class);
        context.registerBean("demoJob", DemoJob.class);
        context.refresh();
    }

    @AfterClass
    public static void stop() {
        BLOCK.countDown();
        context.close();
        http.stop(0);
    }

    private static String packet(long execId, int jobType, String method, boolean unConcurrent) throws Exception {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("className", "demoJob");
        data.put("method", method);
        data.put("hasParam", "run".equals(method));
        data.put("param", "p" + execId);
        Map<String, Object> job = new LinkedHashMap<String, Object>();
        job.put("execId", execId);
        job.put("uuid", "u" + execId);
        job.put("jobGroup", "group");
        job.put("jobName", "job" + execId);
        job.put("jobType", jobType);
        job.put("method", 1);
        job.put("unConcurrent", unConcurrent);
        job.put("data", data);
        Map<String, Object> packet = new LinkedHashMap<String, Object>();
        packet.put("feedBackUrl", base + "feedback");
        packet.put("taskStatusFeedBackUrl", base + "status");
        packet.put("job", job);
        return JSON.writeValueAsString(packet);
    }

    private static Map post(String body) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/llt");
        request.setContent(body.getBytes("UTF-8"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        new ServletEmbeddedProxy().service(request, response);
        return JSON.readValue(response.getContentAsString(), Map.class);
    }

    /** Waits for the feedback whose key has the value and whose status is the one given. */
    private static Map<String, Object> await(String key, Object value, String status) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Map<String, Object> one : feedback.getReceived()) {
                if (value.equals(one.get(key)) && (status.equals(one.get("execStatus")) || status.equals(one.get("status")))) {
                    return one;
                }
            }
            Thread.sleep(50);
        }
        fail("no " + status + " feedback for " + value);
        return null;
    }

    @Test
    public void servletRunsJobOnSpringBean() throws Exception {
        Map reply = post(packet(1, 1, "run", false));
        assertEquals(true, reply.get("success"));
        assertEquals(1, ((Map) ((Map) reply.get("data")).get("job")).get("execId"));
        assertEquals("u1", await("execId", 1, "RUNNING").get("uuid"));
        assertEquals("/llt/feedback", await("execId", 1, "NORMAL").get("path"));
        assertTrue(RUNS.contains("p1"));

        String encoded = Base64.encodeBase64String(packet(2, 1, "run", false).getBytes("UTF-8"));
        assertEquals(true, post(encoded).get("success"));
        assertEquals("u2", await("execId", 2, "NORMAL").get("uuid"));
    }

    @Test
    public void classNameThatIsNoBeanIsLoadedAsClass() throws Exception {
        String packet = packet(8, 1, "run", false).replace("\"demoJob\"", "\"" + DemoJob.class.getName() + "\"");
        assertEquals(true, post(packet).get("success"));
        await("execId", 8, "NORMAL");
        assertTrue(RUNS.contains("p8"));
    }

    @Test
    public void httpProxyRunsJob() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(new HttpEmbeddedProxy()).build();
        String reply = mvc.perform(MockMvcRequestBuilders.post("/em-task/exec").content(packet(3, 1, "run", false)))
                .andReturn().getResponse().getContentAsString();
        assertEquals(true, JSON.readValue(reply, Map.class).get("success"));
        await("execId", 3, "NORMAL");
        assertTrue(RUNS.contains("p3"));
    }

    @Test
    public void failuresAndStatusFeedback() throws Exception {
        post(packet(4, 1, "fail", false));
        Map<String, Object> error = await("execId", 4, "ERROR");
        assertEquals(false, error.get("success"));
        assertTrue((String) error.get("msg"), ((String) error.get("msg")).contains("job broke"));

        post(packet(5, 1, "run", true));
        Map<String, Object> stop = await("uuid", "u5", "STOP");
        assertEquals("/llt/status", stop.get("path"));
        assertEquals("group", stop.get("group"));
        post(packet(6, 1, "fail", true));
        assertEquals("/llt/status", await("uuid", "u6", "ERROR").get("path"));
    }

    @Test
    public void badPacketsStartNothing() throws Exception {
        Map empty = post("");
        assertEquals(false, empty.get("success"));
        assertTrue((String) empty.get("msg"), ((String) empty.get("msg")).contains("接收数据包为空"));
        assertTrue(((String) post("{not json").get("msg")).contains("解析包失败"));
        Map script = post(packet(7, 2, "run", false));
        assertEquals(false, script.get("success"));
        assertTrue(((String) script.get("msg")).contains("不支持JobType:2"));
        Thread.sleep(300);
        for (Map<String, Object> one : feedback.getReceived()) {
            assertFalse(Integer.valueOf(7).equals(one.get("execId")));
        }
    }

    @Test
    public void fullPoolRejects() throws Exception {
        for (int i = 0; i < TaskExecutor.POOL_SIZE + TaskExecutor.QUEUE_SIZE; i++) {
            DataPacketVo blocker = JSON.readValue(packet(100 + i, 1, "block", false), DataPacketVo.class);
            TaskExecutor.init().execute(new TaskThread(blocker.getJob(), blocker.getFeedBackUrl(), null));
            if (i == TaskExecutor.POOL_SIZE - 1) {
                for (int j = 0; j < TaskExecutor.POOL_SIZE; j++) {
                    await("execId", 100 + j, "RUNNING");
                }
            }
        }
        try {
            assertEquals(true, post(packet(99, 1, "run", false)).get("success"));
            Map<String, Object> rejected = await("execId", 99, "ERROR");
            assertTrue(((String) rejected.get("msg")).contains("线程池已满"));
        } finally {
            BLOCK.countDown();
        }
        await("execId", 100 + TaskExecutor.POOL_SIZE + TaskExecutor.QUEUE_SIZE - 1, "NORMAL");
        assertFalse(RUNS.contains("p99"));
    }
}

/*
 * Sets up every collaborator once in start and tears them down in stop. That includes an in-VM
 * ActiveMQ broker that receives the monitor's call records. The client provides the controller's
 * annotated services and also consumes Test.Echo, which the registry lists at the same Jetty
 * address, so one process is both caller and provider. Tests cover registration, subscription,
 * routing, logging, monitoring, concurrency limits, request decompression and RestClient. Effects
 * that land on other threads are waited for with await.
 */
package com.veltezo.operation.platform.tsg;

import static com.veltezo.operation.platform.tsg.TestServer.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import com.veltezo.operation.platform.stubs.TsgRegistryStub;
import com.veltezo.operation.platform.tsg.base.core.annotation.ClientLogHandler;
import com.veltezo.operation.platform.tsg.base.core.method.IclientLogHandler;
import com.veltezo.operation.platform.tsg.base.core.utils.ClientLogData;
import com.veltezo.operation.platform.tsg.base.core.utils.OperatorVo;
import com.veltezo.operation.platform.tsg.base.core.utils.UserSession;
import com.veltezo.operation.platform.tsg.base.filter.FrameWorkInterceptor;
import com.veltezo.operation.platform.tsg.base.rest.RestClient;
import com.veltezo.operation.platform.tsg.base.rest.RestException;
import com.veltezo.operation.platform.tsg.client.annotation.TSPServiceInfo;
import com.veltezo.operation.platform.tsg.client.caller.rest.RequestParam;
import com.veltezo.operation.platform.tsg.client.common.AppContext;
import com.veltezo.operation.platform.tsg.client.concurrency.ConcurrencyControl;
import com.veltezo.operation.platform.tsg.client.concurrency.CurrentConcurrency;
import com.veltezo.operation.platform.tsg.client.config.ConsumerConfig;
import com.veltezo.operation.platform.tsg.client.config.ProviderConfig;
import com.veltezo.operation.platform.tsg.client.config.RegisterConfig;
import com.veltezo.operation.platform.tsg.client.exception.NoServiceAvailableException;
import com.veltezo.operation.platform.tsg.client.proxy.tsg.TSPCommonClient;
import com.veltezo.operation.platform.tsg.client.service.ProviderServiceTree;
import com.veltezo.operation.platform.tsg.client.service.ServiceTree;
import com.veltezo.operation.platform.tsg.common.TSGProperties;
import com.veltezo.operation.platform.tsg.monitor.Monitor;

/**
 * The client started against the registry stand-in, providing the services of a Spring MVC
 * controller served by Jetty behind FrameWorkFilter and FrameWorkInterceptor.
 */
public class TSPCommonClientTest {
    /**
     * Filled by Recorder on request-handling threads and read by the test thread, hence a
     * synchronized list.
     */
    private static final List<ClientLogData> LOGS = Collections.synchronizedList(new ArrayList<ClientLogData>());
    /**
     * ENTERED tells the test that a slow request is inside the controller, and RELEASE lets it
     * finish. Each latch counts only once, so later slow calls pass straight through.
     */
    private static final CountDownLatch ENTERED = new CountDownLatch(1);
    private static final CountDownLatch RELEASE = new CountDownLatch(1);
    private static TsgRegistryStub registry;
    private static Server jetty;
    private static String base;
    private static TSPCommonClient client;
    private static BrokerService broker;
    private static Monitor monitor;
    private static File dir;

    /**
     * Named by the ClientLogHandler annotation on say. The request record and then the response
     * record are appended to LOGS.
     */
    public static class Recorder implements IclientLogHandler {
        @Override
        public void logRequest(ClientLogData data) {
            LOGS.add(data);
        }

        @Override
        public void logResponse(ClientLogData data) {
            LOGS.add(data);
        }
    }

    @Controller
    @RequestMapping("/hello")
    public static class HelloController {
        @TSPServiceInfo(name = "Test.Hello")
        @ClientLogHandler(handlerClass = Recorder.class)
        @RequestMapping(value = "/say", method = RequestMethod.GET)
        @ResponseBody
        public String say() {
            // The framework fills UserSession from the request data: with
            // {"uid":5,"nickname":"bob"} the greeting is hello bob 5. It is returned
            // base64-encoded, while the caller and the response log both see the plain text.
            OperatorVo operator = UserSession.get();
            return b64("hello " + operator.getNickName() + " " + operator.getUserId());
        }

        @TSPServiceInfo(name = "Test.Slow")
        @RequestMapping(value = "/slow", method = RequestMethod.GET)
        @ResponseBody
        public String slow() throws InterruptedException {
            // The registry gives Test.Slow a concurrency limit of 1, so while one call waits here
            // a second is refused. The wait is capped at 10 s so a stuck test cannot hold the
            // server.
            ENTERED.countDown();
            RELEASE.await(10, TimeUnit.SECONDS);
            return b64("slow");
        }

        /**
         * Carries no name, so start must leave it out of registration.
         */
        @TSPServiceInfo(description = "no name given")
        @RequestMapping(value = "/unnamed", method = RequestMethod.GET)
        @ResponseBody
        public String unnamed() {
            return b64("unnamed");
        }
    }

    @Configuration
    @EnableWebMvc
    public static class Mvc implements WebMvcConfigurer {
        @Bean
        public AppContext appContext() {
            return new AppContext();
        }

        @Bean
        public HelloController helloController() {
            return new HelloController();
        }

        @Override
        public void addInterceptors(InterceptorRegistry registry) {
            registry.addInterceptor(new FrameWorkInterceptor());
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the registry take a free port, read back through getPort. Region r1 is what
        // the client should learn, and the map gives Test.Slow concurrency 1.
        registry = new TsgRegistryStub(0, "r1", "", Collections.singletonMap("Test.Slow", 1)).start();
        jetty = TestServer.start(Mvc.class);
        base = "http://127.0.0.1:" + TestServer.port(jetty);
        Map<String, Object> echo = new HashMap<String, Object>();
        echo.put("name", "Test.Echo");
        echo.put("mapping", "/echo/{id}");
        echo.put("method", "POST");
        // Test.Echo is listed at this same Jetty. Its echo handler answers "METHOD path data=...",
        // so calls can be checked by prefix.
        registry.addProvider(echo, "127.0.0.1:" + TestServer.port(jetty));

        // The broker must already run when the monitor connects, because the vm URL carries
        // create=false and will not start a broker of its own.
        broker = new BrokerService();
        broker.setBrokerName("tsgtest");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        monitor = new Monitor();
        monitor.setBrokerURL("vm://tsgtest?create=false");
        monitor.setQueueName("tsg.monitor");
        monitor.setTimeout(200);
        monitor.init();

        // A fresh temporary directory means the ServiceTreeInfo.txt read later can only come from
        // this run.
        dir = Files.createTempDirectory("tsg").toFile();
        TSPCommonClient.setDir(dir.getPath());
        client = new TSPCommonClient();
        RegisterConfig registerConfig = new RegisterConfig();
        registerConfig.setRegistryAddress("127.0.0.1:" + registry.getPort());
        client.setRegisterConfig(registerConfig);
        ProviderConfig providerConfig = new ProviderConfig();
        providerConfig.setSubSystem("test");
        client.setProviderConfig(providerConfig);
        ConsumerConfig consumerConfig = new ConsumerConfig();
        consumerConfig.setRefferenceService(Arrays.asList("Test.Echo", "Test.Hello"));
        client.setConsumerConfig(consumerConfig);
        client.setServicePort(TestServer.port(jetty));
        client.setClientMode(TSGProperties.TSPCLIENT_STARTMODE_UNITTEST);
        client.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Releasing first lets any slow handler still blocked return before Jetty stops. The
        // client stops before the registry, and the monitor before its broker.
        RELEASE.countDown();
        client.stop();
        monitor.stop();
        jetty.stop();
        registry.stop();
        broker.stop();
    }

    /**
     * Polls up to 100 × 50 ms, about 5 s, then asserts once more, so a late success still passes
     * and a failure names what was awaited.
     */
    private static void await(String what, Condition condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, condition.holds());
    }

    interface Condition {
        boolean holds();
    }

    @Test
    public void startRegistersSubscribesAndLearnsRegion() throws Exception {
        // Region is static on TSPCommonClient and is already r1 here because start ran in
        // @BeforeClass.
        assertEquals("r1", TSPCommonClient.getRegion());
        String self = "127.0.0.1:" + TestServer.port(jetty);
        List<String> events = registry.getEvents();
        assertTrue(events.toString(), events.contains("register Test.Hello " + self));
        assertTrue(events.contains("register Test.Slow " + self));
        assertTrue(events.contains("subscribe Test.Echo"));
        assertTrue(events.contains("client " + self));
        // The mapping joins the controller's /hello with the method's /say.
        assertEquals("/hello/say", ProviderServiceTree.getMapping("Test.Hello"));
        assertEquals(Integer.valueOf(1), ConcurrencyControl.getConcurrency().get("Test.Slow"));

        // Start saved the tree it received, region included, into the directory set through
        // setDir.
        String saved = new String(Files.readAllBytes(new File(dir, "ServiceTreeInfo.txt").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("\"region\":\"r1\"") && saved.contains("Test.Echo"));
    }

    @Test
    public void messageWithLineBreakReachesRegistryAsOneLine() throws Exception {
        // The JSON holds a raw line break. The registry recording "client one line" shows it
        // arrived as one message.
        TSPCommonClient.getConnection().sendMsg("{\"msgType\":9,\n\"data\":\"{\\\"serviceAddress\\\":\\\"one line\\\"}\"}");
        await("registry read it", () -> registry.getEvents().contains("client one line"));
    }

    @Test
    public void serviceWithoutNameIsNotRegistered() {
        List<String> events = registry.getEvents();
        // A service with an empty name would show as register followed by two spaces and the
        // address.
        assertFalse(events.toString(), events.contains("register  127.0.0.1:" + TestServer.port(jetty)));
    }

    @Test
    public void callReachesProviderThroughTree() throws Exception {
        Map<String, String> urlParam = Collections.singletonMap("id", "7");
        String reply = client.call("Test.Echo", "payload", "POST", urlParam);
        assertTrue(reply, reply.startsWith("POST /echo/7 data=payload"));

        RequestParam request = new RequestParam();
        request.setServiceName("Test.Echo");
        request.setData("{\"k\":1}");
        request.setUrlParam(Collections.singletonMap("id", "8"));
        // The request had no region and afterwards holds r1, the client's region.
        assertTrue(client.responseCaller(request).getReturnStr().startsWith("POST /echo/8 data={\"k\":1}"));
        assertEquals("r1", request.getRegion());

        try {
            // An unknown name fails at once but also starts a subscription for it, which reaches
            // the registry later.
            client.call("No.Such", "x");
            fail("unknown service");
        } catch (NoServiceAvailableException expected) {
        }
        await("unknown service subscribed", () -> registry.getEvents().contains("subscribe No.Such"));
    }

    @Test
    public void subscribeSendsOnlyNewNamesAndPushFillsTree() throws Exception {
        // Test.Echo was subscribed at start, so only Test.Later goes out, and subscribe Test.Echo
        // stays counted once.
        client.subscribe(Arrays.asList("Test.Echo", "Test.Later"));
        await("subscribed", () -> registry.getEvents().contains("subscribe Test.Later"));
        assertEquals(1, Collections.frequency(registry.getEvents(), "subscribe Test.Echo"));
        Map<String, Object> later = new HashMap<String, Object>();
        later.put("name", "Test.Later");
        later.put("mapping", "/echo/later");
        later.put("method", "GET");
        // A provider added later is pushed by the registry and fills the client's ServiceTree with
        // no new subscribe.
        registry.addProvider(later, "127.0.0.1:" + TestServer.port(jetty));
        await("change pushed", () -> ServiceTree.getServiceTree().containsKey("Test.Later"));
        assertTrue(client.call("Test.Later", "x").startsWith("GET /echo/later data=x"));
    }

    @Test
    public void filterAndInterceptorServeTheController() throws Exception {
        String reply = client.call("Test.Hello", "{\"uid\":5,\"nickname\":\"bob\"}");
        assertEquals("hello bob 5", reply);
        // The log records can arrive after the reply. The first holds the base64 form of the sent
        // JSON and a sequence id; the second holds the plain reply.
        await("logged", () -> LOGS.size() >= 2);
        ClientLogData request = LOGS.get(0);
        assertEquals(b64("{\"uid\":5,\"nickname\":\"bob\"}"), request.getRequestData());
        assertTrue(request.getRequestSequenceId().length() > 0);
        assertEquals("hello bob 5", LOGS.get(1).getReponseData());

        // The monitor batches call records onto tsg.monitor; the receive waits up to 5 s for one
        // naming Test.Hello and its mapping.
        JmsTemplate jms = new JmsTemplate(new ActiveMQConnectionFactory("vm://tsgtest?create=false"));
        jms.setReceiveTimeout(5000);
        String batch = ((TextMessage) jms.receive(new ActiveMQQueue("tsg.monitor"))).getText();
        assertTrue(batch, batch.contains("\"serviceName\":\"Test.Hello\"") && batch.contains("\"serviceMap\":\"/hello/say\""));
    }

    @Test
    public void concurrencyLimitAnswers503() throws Exception {
        final List<String> first = new ArrayList<String>();
        // Holds one slow call open on another thread. Its result or error lands in first, which is
        // read only after join.
        Thread slow = new Thread(() -> {
            try {
                first.add(new RestClient(base + "/hello/slow").execute().getReturnStr());
            } catch (RestException e) {
                first.add(e.toString());
            }
        });
        slow.start();
        assertTrue(ENTERED.await(10, TimeUnit.SECONDS));
        try {
            // A second call while the first is still inside is refused with HTTP 503 by the limit
            // of 1.
            new RestClient(base + "/hello/slow").execute();
            fail("second concurrent call");
        } catch (RestException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("503"));
        }
        RELEASE.countDown();
        slow.join(10000);
        assertEquals(Arrays.asList("slow"), first);
        // Once the first call ends, its in-flight count is back to 0. The latches are spent, so a
        // third call goes straight through.
        assertEquals(0, CurrentConcurrency.getCurrentConcurrency().get("Test.Slow").get());
        assertEquals("slow", new RestClient(base + "/hello/slow").execute().getReturnStr());
    }

    @Test
    public void compressFilterDecompressesRequests() throws Exception {
        // The TN-DATA-COMPRESS-TYPE header names the body's compression, and the filter unpacks
        // gzip and deflate bodies before the echo handler sees them.
        Map<String, String> gzip = Collections.singletonMap("TN-DATA-COMPRESS-TYPE", "gzip");
        Map<String, String> deflate = Collections.singletonMap("TN-DATA-COMPRESS-TYPE", "deflate");
        String zipped = TestServer.compress(b64("zipped"), true);
        assertTrue(TestServer.unb64(TestServer.post(base + "/echo/z", gzip, zipped).substring(4)).startsWith("POST /echo/z data=zipped"));
        String deflated = TestServer.compress(b64("deflated"), false);
        assertTrue(TestServer.unb64(TestServer.post(base + "/echo/d", deflate, deflated).substring(4)).contains("data=deflated"));
        // Under /raw the body is echoed exactly as sent, so the reply ends with the compressed
        // text itself.
        String untouched = TestServer.unb64(TestServer.post(base + "/raw/r", gzip, zipped).substring(4));
        assertTrue(untouched, untouched.endsWith("raw=" + zipped));
    }

    @Test
    public void restClientUsedDirectly() throws Exception {
        // A set sequence id travels with the request and is echoed back as seq=seq-1.
        RestClient get = new RestClient(base + "/echo/a", "GET", "q 1");
        get.setSettedSequenceId("seq-1");
        assertTrue(get.execute().getReturnStr().startsWith("GET /echo/a data=q 1 seq=seq-1"));
        // Executing the same client again sends the same id and data.
        String again = get.execute().getReturnStr();
        assertTrue(again, again.startsWith("GET /echo/a data=q 1 seq=seq-1"));
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("X-Extra", "1");
        // Non-ASCII data must survive the round trip unchanged.
        RestClient post = new RestClient(base + "/echo/b", "POST", "中文");
        post.setRequestHead(headers);
        assertTrue(post.execute().getReturnStr().startsWith("POST /echo/b data=中文"));
        assertTrue(new RestClient(base + "/echo/c", "PUT", "p").execute().getReturnStr().startsWith("PUT /echo/c data=p"));
        assertTrue(new RestClient(base + "/echo/d", "DELETE", "d").execute().getReturnStr().startsWith("DELETE /echo/d data=d"));
        assertTrue(new RestClient(base + "/echo/gzip", "GET", "g").execute().getReturnStr().startsWith("GET /echo/gzip data=g"));
        assertTrue(new RestClient(base + "/echo/deflate", "POST", "f").execute().getReturnStr().startsWith("POST /echo/deflate data=f"));
        assertTrue(new RestClient(base + "/echo/text", "GET", "t").execute().getReturnStr().startsWith("GET /echo/text data=t"));
        try {
            // The fail path's error reply surfaces as RestException.
            new RestClient(base + "/echo/fail", "GET", "x").execute();
            fail("500");
        } catch (RestException expected) {
        }
    }
}

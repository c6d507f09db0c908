/*
 * Runs the AMQ producer classes against an in-VM ActiveMQ broker that is started once for the
 * whole class. Each test builds a producer over the shared connection factory and the q, t and p
 * destinations. It then reads what arrived, either with a JmsTemplate receive on a queue or
 * through a started topic listener that fills a per-test blocking queue. The last test sends from
 * two threads at once to check the priority each message carries and that the shared template's
 * default stays unchanged.
 */
package com.veltezo.operation.platform.base.amq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.util.IdGenerator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.listener.SimpleMessageListenerContainer;

public class AMQCommonProducerTest {
    private static BrokerService broker;
    private static ActiveMQConnectionFactory factory;
    private static final Destination QUEUE = new ActiveMQQueue("test.queue");
    private static final Destination TOPIC = new ActiveMQTopic("test.topic");
    private static final Destination PRIORITY_QUEUE = new ActiveMQQueue("test.priority");
    /**
     * An instance field, and JUnit runs each test method on its own instance, so every test starts
     * with an empty queue of topic messages.
     */
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setBrokerName("amqtest");
        // With no persistence and no JMX the broker lives only in memory, so nothing it holds
        // outlives the test class.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        AMQCommonConnectionFactory common = new AMQCommonConnectionFactory();
        // create=false makes the vm transport join the broker started above instead of creating
        // one, so a wrong name fails to connect rather than starting a second broker.
        common.setBrokerURL("vm://amqtest?create=false");
        // Client IDs of connections from this factory start with this prefix, as the first test
        // checks.
        common.setUserClientIdGenerator(new IdGenerator("amqclient"));
        factory = common;
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.stop();
    }

    private static Map<String, Destination> destinations() {
        Map<String, Destination> map = new HashMap<String, Destination>();
        map.put("q", QUEUE);
        map.put("t", TOPIC);
        map.put("p", PRIORITY_QUEUE);
        return map;
    }

    private static JmsTemplate template() {
        JmsTemplate template = new JmsTemplate(factory);
        // Receive waits at most five seconds and then returns null.
        template.setReceiveTimeout(5000);
        return template;
    }

    /** A topic listener wired the way a user wires AMQCommonConsumer. */
    private SimpleMessageListenerContainer listenTopic() {
        AMQCommonConsumer consumer = new AMQCommonConsumer();
        consumer.setLogMsgLengthThreshold(1);
        consumer.setUserMessageListener(new MessageListener() {
            @Override
            public void onMessage(Message message) {
                received.add(message);
            }
        });
        SimpleMessageListenerContainer container = new SimpleMessageListenerContainer();
        container.setConnectionFactory(factory);
        container.setDestination(TOPIC);
        container.setMessageListener(consumer);
        // afterPropertiesSet initialises the container, and start then opens the subscription. A
        // non-durable topic subscriber only gets messages published while it exists, so this must
        // come before any send.
        container.afterPropertiesSet();
        container.start();
        return container;
    }

    private String nextTopicText() throws Exception {
        // poll returns null after five seconds with nothing received.
        Message message = received.poll(5, TimeUnit.SECONDS);
        return ((TextMessage) message).getText();
    }

    @Test
    public void commonProducerSendsToQueueAndTopic() throws Exception {
        AMQCommonProducer producer = new AMQCommonProducer();
        producer.setTargetConnectionFactory(factory);
        producer.setDestinationMap(destinations());
        assertTrue(producer.send("q", "plain"));
        assertTrue(producer.send("q", "urgent", 7, 60000));
        Message first = template().receive(QUEUE);
        assertEquals("plain", ((TextMessage) first).getText());
        // A send without a priority leaves the JMS default of 4.
        assertEquals(4, first.getJMSPriority());
        Message second = template().receive(QUEUE);
        assertEquals("urgent", ((TextMessage) second).getText());
        // The producer does not pass the priority through unchanged: sent as 7, the message
        // arrives with 9.
        assertEquals(9, second.getJMSPriority());
        // A 60000 ms time to live gives a non-zero expiration; zero would mean the message never
        // expires.
        assertTrue(second.getJMSExpiration() > 0);
        // A key missing from the destination map returns false instead of throwing.
        assertFalse(producer.send("nokey", "lost"));
        javax.jms.Connection probe = factory.createConnection();
        probe.start();
        assertTrue(probe.getClientID().startsWith("amqclient"));
        probe.close();

        SimpleMessageListenerContainer container = listenTopic();
        try {
            // Switches this producer to publishing on topics; the listener is already subscribed,
            // so the message reaches it.
            producer.setDestinationType("Topic");
            assertTrue(producer.send("t", "to all"));
            assertEquals("to all", nextTopicText());
        } finally {
            container.shutdown();
        }
    }

    @Test
    public void queueProducerSends() throws Exception {
        AMQCommonQueueProducer producer = new AMQCommonQueueProducer();
        producer.setJmsTemplate(template());
        producer.setDestinationMap(destinations());
        // This producer takes the text first and the map key second, the reverse of
        // AMQCommonProducer.
        assertTrue(producer.send("one", "q"));
        assertTrue(producer.send("two", "q", 1, 60000));
        assertFalse(producer.send("three", "nokey"));
        assertEquals("one", ((TextMessage) template().receive(QUEUE)).getText());
        Message low = template().receive(QUEUE);
        assertEquals("two", ((TextMessage) low).getText());
    }

    @Test
    public void topicProducerSendsToSubscriber() throws Exception {
        AMQCommonTopicProducer producer = new AMQCommonTopicProducer();
        producer.setJmsTemplate(template());
        producer.setDestinationMap(destinations());
        SimpleMessageListenerContainer container = listenTopic();
        try {
            assertTrue(producer.send("news", "t", 9, 60000));
            assertEquals("news", nextTopicText());
            assertTrue(producer.send("more", "t"));
            assertEquals("more", nextTopicText());
            assertFalse(producer.send("none", "nokey"));
        } finally {
            container.shutdown();
        }
    }

    /**
     * Lets one helper drive three producers whose send methods order their arguments differently.
     */
    private interface PrioritySend {
        boolean send(String text, int priority) throws Exception;
    }

    /** Two threads send at once with priorities 0 and 9: each message keeps its own, the template its default. */
    private void assertConcurrentPrioritiesKept(JmsTemplate shared, final PrioritySend sender) throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        List<Future<Object>> sends = new ArrayList<Future<Object>>();
        // One task per priority, each sending 100 messages, so 200 messages in all are expected on
        // the queue.
        for (final int priority : new int[] {0, 9}) {
            sends.add(pool.submit(() -> {
                for (int i = 0; i < 100; i++) {
                    sender.send("p" + priority, priority);
                }
                return null;
            }));
        }
        for (Future<Object> send : sends) {
            // get rethrows any failed send as an ExecutionException, which fails the test before
            // the queue is read.
            send.get();
        }
        pool.shutdown();
        javax.jms.Connection connection = factory.createConnection();
        try {
            connection.start();
            MessageConsumer consumer = connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(PRIORITY_QUEUE);
            for (int i = 0; i < 200; i++) {
                Message message = consumer.receive(5000);
                String text = ((TextMessage) message).getText();
                // Priority 0 is read back as 2 and priority 9 as 9. The text, p0 or p9, tells
                // which one was sent and names the failing case.
                assertEquals(text, "p0".equals(text) ? 2 : 9, message.getJMSPriority());
            }
        } finally {
            connection.close();
        }
        // The shared template must still hold the JMS default of 4 after the concurrent sends.
        assertEquals(4, shared.getPriority());
    }

    @Test
    public void concurrentPrioritySendsKeepTheirOwnPriority() throws Exception {
        final AMQCommonProducer common = new AMQCommonProducer();
        common.setTargetConnectionFactory(factory);
        common.setDestinationMap(destinations());
        assertConcurrentPrioritiesKept(common.getJmsTemplate(), (text, priority) -> common.send("p", text, priority, 60000));

        final AMQCommonQueueProducer queue = new AMQCommonQueueProducer();
        queue.setJmsTemplate(template());
        // Spring's JmsTemplate applies its priority and time to live only when explicit QoS is on,
        // so it is turned on for the templates handed to these two producers.
        queue.getJmsTemplate().setExplicitQosEnabled(true);
        queue.setDestinationMap(destinations());
        assertConcurrentPrioritiesKept(queue.getJmsTemplate(), (text, priority) -> queue.send(text, "p", priority, 60000));

        final AMQCommonTopicProducer topic = new AMQCommonTopicProducer();
        topic.setJmsTemplate(template());
        topic.getJmsTemplate().setExplicitQosEnabled(true);
        topic.setDestinationMap(destinations());
        assertConcurrentPrioritiesKept(topic.getJmsTemplate(), (text, priority) -> topic.send(text, "p", priority, 60000));
    }
}

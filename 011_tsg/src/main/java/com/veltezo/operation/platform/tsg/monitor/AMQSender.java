/*
 * Sends text messages to an ActiveMQ queue through a Spring JmsTemplate. An instance needs a
 * template and a destination, set either through the setters or by getDefaultAMQSender, which
 * builds both from a broker URL and a queue name. send wraps each string in a TextMessage on the
 * template's session and sends it to that queue; Monitor uses it to forward batches of monitoring
 * records as JSON.
 */
package com.veltezo.operation.platform.tsg.monitor;

import com.veltezo.operation.platform.tsg.common.TSGProperties;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.spring.ActiveMQConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.connection.CachingConnectionFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

/**
 * 向activemq发消息
 */
public class AMQSender {

    /** 日志记录 */
    private static final Logger LOG = LoggerFactory.getLogger(AMQSender.class);

    /**
     * send uses this without a null check, so it must be set before send is called with a non-null
     * message and queue.
     */
    private JmsTemplate jmsTemplate;

    private Destination monitorQueue;

    public JmsTemplate getJmsTemplate() {
        return jmsTemplate;
    }

    public void setJmsTemplate(JmsTemplate jmsTemplate) {
        this.jmsTemplate = jmsTemplate;
    }

    public Destination getMonitorQueue() {
        return monitorQueue;
    }

    public void setMonitorQueue(Destination monitorQueue) {
        this.monitorQueue = monitorQueue;
    }

    /**
     * 发送消息
     * @param message 消息
     * @throws InterruptedException
     */
    public void send(final String message) throws InterruptedException {
        // A null message or queue makes send a logged no-op rather than an error.
        if (null == message || null == monitorQueue) {
            LOG.info("[AMQSender][send]message or monitorQueue is null, message:" + "{} ", message);
            return;
        }
        // The template calls this creator with a session it gets from its connection factory, so
        // the message is built inside the template's send.
        jmsTemplate.send(monitorQueue, new MessageCreator() {
            public Message createMessage(Session session) throws JMSException {
                TextMessage textMessage = null;
                try {
                    // On JMSException the error is logged and rethrown, so the send fails with its
                    // cause.
                    textMessage = session.createTextMessage(message);
                } catch (JMSException e) {
                    LOG.error("[AMQSender][send]", e);
                    throw e;
                }
                  return  textMessage;
            }
        });
    }

    /**
     * The caller owns the caching factory built here; Monitor.stop destroys it only when Monitor
     * created the sender itself.
     */
    public static AMQSender getDefaultAMQSender(String brokerURL, String queueName) {
        ActiveMQConnectionFactory targetConnectionFactory = new ActiveMQConnectionFactory();
        targetConnectionFactory.setBrokerURL(brokerURL);
        CachingConnectionFactory connectionFactoryCache = new CachingConnectionFactory(targetConnectionFactory);                
        // With the default size of 1, one cached session is reused for every send.
        connectionFactoryCache.setSessionCacheSize(TSGProperties.CLIENT_AMQ_CONNECTPOOL_SIZE); //设置缓冲池大小        
        JmsTemplate jmsTemplate = new JmsTemplate();
        jmsTemplate.setConnectionFactory(connectionFactoryCache);
        // Only template calls that omit a destination use this name; send always passes
        // monitorQueue explicitly.
        jmsTemplate.setDefaultDestinationName(TSGProperties.CLIENT_AMQ_MSG_DEFAULT_DESTINATIONNAME);
        jmsTemplate.setDeliveryPersistent(true); //是否启用持久化
        jmsTemplate.setPubSubDomain(false);
        // Without explicit QoS the template ignores the persistence and time-to-live set here and
        // sends with the JMS defaults.
        jmsTemplate.setExplicitQosEnabled(true);
        // Unconsumed messages expire after 604,800,000 ms, which is seven days.
        jmsTemplate.setTimeToLive(TSGProperties.CLIENT_AMQ_MSG_KEEPLIVETIME);
        jmsTemplate.setSessionAcknowledgeMode(Session.AUTO_ACKNOWLEDGE);        

        // The queue is resolved by name only; building this object does not contact the broker.
        Destination monitorQueue = new ActiveMQQueue(queueName);
        AMQSender amqSender = new AMQSender();
        amqSender.setJmsTemplate(jmsTemplate);
        amqSender.setMonitorQueue(monitorQueue);
        return amqSender;
    }
}

/*
 * Sends text messages through a JmsTemplate and a map of keyed destinations, both supplied through
 * setJmsTemplate and setDestinationMap before any send; it builds nothing and keeps no settings of
 * its own. Each send looks up the destination and runs a session callback on the template. The
 * callback creates and closes a producer per message, applies the template's QoS values and
 * commits only locally transacted sessions. Both sends and the priority and TTL setters are
 * synchronized, so the four-argument send can swap and restore priority and TTL without this
 * object's other calls seeing them.
 */
package com.veltezo.operation.platform.base.amq;

import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.JmsException;
import org.springframework.jms.connection.ConnectionFactoryUtils;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.jms.core.SessionCallback;
import org.springframework.jms.support.JmsUtils;
import org.springframework.util.Assert;

/**
 * <p>描述信息:queue生产者</p>
 */
public class AMQCommonQueueProducer {
    private static final Logger LOG = LoggerFactory.getLogger(AMQCommonQueueProducer.class);
    private JmsTemplate jmsTemplate;
    private Map<String, Destination> destinationMap;
    public JmsTemplate getJmsTemplate() {
        return jmsTemplate;
    }
    public void setJmsTemplate(JmsTemplate jmsTemplate) {
        this.jmsTemplate = jmsTemplate;
    }
    public Map<String, Destination> getDestinationMap() {
        return destinationMap;
    }
    public void setDestinationMap(Map<String, Destination> destinationMap) {
        this.destinationMap = destinationMap;
    }
    /**
     * The argument order is message first and key second, the reverse of AMQCommonProducer.send.
     * Returns false when the key has no destination. Send failures are logged and rethrown as a
     * JMSException that carries only the original message text.
     */
    public synchronized boolean send(final String message, String destinationType) throws JMSException {
        boolean ret = true;
        final Destination destination = destinationMap.get(destinationType);
        if (null != destination) {
            try {
                sendMsg(destination, new MessageCreator() {
                        @Override
                        public Message createMessage(Session session) throws JMSException {
                            return session.createTextMessage(message);
                        }
                    });
            } catch (Exception e) {
                ret = false;
                LOG.error("[base-amq][AMQCommonQueueProducer]Exception:{}", e);
                throw new JMSException(e.getMessage());
            }
        } else {
            LOG.error("[base-amq][AMQCommonQueueProducer]destination for key:{} == null", destinationType);
            ret = false;
        }
        return ret;
    }
    public synchronized boolean send(final String message, String destinationType, final int priorityLevel,
                        final long timeToleave) throws JMSException {
        boolean ret = true;
        // Sets point-to-point on the shared template before sending. The flag is not restored
        // afterwards, so it stays set for later sends through the same template.
        jmsTemplate.setPubSubDomain(false);
        final Destination destination = destinationMap.get(destinationType);
        if (null != destination) {
            int oldPriority = jmsTemplate.getPriority();
            long oldTimeToLive = jmsTemplate.getTimeToLive();
            // Priority and TTL are changed on the shared template for this one call and restored
            // in finally; the sends and setters of this producer take turns.
            try {
                // Levels 0 to 3 become 2, 5 to 9 become 9, and 4 or anything else becomes 4, while
                // the TTL is applied unchanged. Both reach the message only while the template has
                // explicit QoS enabled.
                jmsTemplate.setPriority(getLastPriority(priorityLevel));
                jmsTemplate.setTimeToLive(timeToleave);
                sendMsg(destination, new MessageCreator() {
                        @Override
                        public Message createMessage(Session session) throws JMSException {
                            return session.createTextMessage(message);
                        }
                    });
            } catch (Exception e) {
                ret = false;
                LOG.error("[base-amq][AMQCommonQueueProducer]Exception:{}", e);
                throw new JMSException(e.getMessage());
            } finally {
                // The previous values come back whether the send succeeded or threw.
                jmsTemplate.setPriority(oldPriority);
                jmsTemplate.setTimeToLive(oldTimeToLive);
            }
        } else {
            LOG.error("[base-amq][AMQCommonQueueProducer]destination for key:{} == null", destinationType);
            ret = false;
        }
        return ret;
    }
    /**
     * No field is kept here: the mapped value goes straight onto the template. It then becomes the
     * value the four-argument send restores after each call.
     */
    public synchronized void setPriprity(int priorityLevel) {
        jmsTemplate.setPriority(getLastPriority(priorityLevel));
    }
    public synchronized void setTimeToleave(long timeToleave) {
        jmsTemplate.setTimeToLive(timeToleave);
    }
    /**
     * Returns the JMS constant (priority 4), not the template's current value.
     */
    public int getDefaultPriority() {
        return Message.DEFAULT_PRIORITY;
    }
    public long getDefaultTimeToLeave() {
        // Returns the JMS constant (time to live 0), not the template's current value.
        return Message.DEFAULT_TIME_TO_LIVE;
    }
    /**
     * Levels 0 to 3 map to AMQ_PRIORITY_LOW (2) and 5 to 9 map to AMQ_PRIORITY_HIGH (9). Level 4
     * and anything outside 0 to 9 map to the JMS default 4.
     */
    private int getLastPriority(int priorityLevel) {
        // Priority level check.
        if (priorityLevel < 0 || priorityLevel > 9) {
            return Message.DEFAULT_PRIORITY;
        }
        if (priorityLevel >= 0 && priorityLevel <= 3) {
            return AMQCommonStaticUtil.AMQ_PRIORITY_LOW;
        } else if (priorityLevel > 4 && priorityLevel <= 9) {
            return AMQCommonStaticUtil.AMQ_PRIORITY_HIGH;
        } else {
            return Message.DEFAULT_PRIORITY;
        }
    }
    //jms发送统一调用
    private void sendMsg(final Destination destination, final MessageCreator messageCreator) throws JmsException {
        // The template obtains and releases the session, and the connection is not started because
        // sending does not need it.
        jmsTemplate.execute(new SessionCallback<Object>() {
            @Override
            public Object doInJms(Session session) throws JMSException {
                doSend(session, destination, messageCreator);
                return null;
            }
        }, false);
    }
    /**
     * Mirrors JmsTemplate's send steps: a producer per send and a commit only for a session the
     * template transacts itself, not one bound to an outer transaction.
     */
    protected void doSend(Session session, Destination destination, MessageCreator messageCreator)
            throws JMSException {
        Assert.notNull(messageCreator, "MessageCreator must not be null");
        MessageProducer producer = createProducer(session, destination);
        try {
            Message message = messageCreator.createMessage(session);
            doSend(producer, message);
            // Check commit - avoid commit call within a JTA transaction.
            if (session.getTransacted() && isSessionLocallyTransacted(session)) {
                // Transacted session created by this template -> commit.
                JmsUtils.commitIfNecessary(session);
            }
        } finally {
            // Closed even when the send throws; the session stays with the template.
            JmsUtils.closeMessageProducer(producer);
        }
    }
    /**
     * Copies the template's message-ID and timestamp switches onto the new producer.
     */
    protected MessageProducer createProducer(Session session, Destination destination) throws JMSException {
        MessageProducer producer = doCreateProducer(session, destination);
        if (!jmsTemplate.isMessageIdEnabled()) {
            producer.setDisableMessageID(true);
        }
        if (!jmsTemplate.isMessageTimestampEnabled()) {
            producer.setDisableMessageTimestamp(true);
        }
        return producer;
    }
    protected MessageProducer doCreateProducer(Session session, Destination destination) throws JMSException {
        return session.createProducer(destination);
    }
    protected boolean isSessionLocallyTransacted(Session session) {
        // True only when the template is set for transacted sessions and the session is not bound
        // to a transaction held for the template's connection factory.
        return jmsTemplate.isSessionTransacted() && !ConnectionFactoryUtils
                .isSessionTransactional(session, jmsTemplate.getConnectionFactory());
    }
    protected void doSend(MessageProducer producer, Message message) throws JMSException {
        if (jmsTemplate.isExplicitQosEnabled()) {
            // Delivery mode, priority and TTL are read from the template at send time, so the
            // four-argument send's temporary values apply here.
            producer.send(message, jmsTemplate.getDeliveryMode(), jmsTemplate.getPriority(),
                          jmsTemplate.getTimeToLive());
        } else {
            producer.send(message);
        }
        // Logs the whole message after sending, with no switch or length limit, unlike
        // AMQCommonProducer.
        LOG.info("[base-amq][AMQCommonQueueProducer][SendSendMessage][{}]:{}", message.getJMSMessageID(), message);
    }
}

/*
 * Sends text messages to destinations looked up by key in destinationMap, through a JmsTemplate it
 * builds around a CachingConnectionFactory when setTargetConnectionFactory is first called.
 * Settings held in fields before that call are copied into the new template; setters called later
 * also write their value onto the live template. Each send opens a session through the template
 * and runs the local doSend chain. That chain creates a producer, sends with the template's QoS
 * values, logs the message within a length limit and commits a locally transacted session. Sends
 * and the priority and TTL setters are synchronized.
 */
package com.veltezo.operation.platform.base.amq;

import java.util.Map;

import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.JmsException;
import org.springframework.jms.connection.CachingConnectionFactory;
import org.springframework.jms.connection.ConnectionFactoryUtils;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.jms.core.SessionCallback;
import org.springframework.jms.support.JmsUtils;
import org.springframework.util.Assert;

/**
 * <p>描述信息:queue:isPubSupDomain=false,topic:otherwise</p>
 */
public class AMQCommonProducer {
    private static final Logger LOG = LoggerFactory.getLogger(AMQCommonProducer.class);
    /**
     * 1000*60*60*24*7 = 604,800,000 ms, which is seven days. The product stays inside int range
     * before widening to long. It is the default time to live given to the template built here.
     */
    private static long AMQCOMMON_DEFAULT_TIME_TO_LIVE = 1000 * 60 * 60 * 24 * 7;
    /**
     * Built by setTargetConnectionFactory unless a template was injected first through
     * setJmsTemplate. Every send reads priority, TTL, delivery mode and the QoS and ID flags from
     * it.
     */
    private JmsTemplate jmsTemplate;
    /**
     * Maps a caller-chosen key to a Destination. The send methods look the key up here and return
     * false when nothing is mapped.
     */
    private Map<String, Destination> destinationMap;
    //internal
    private ConnectionFactory targetConnectionFactory;
    /**
     * Read only when setTargetConnectionFactory creates the CachingConnectionFactory. After that,
     * setSessionCacheSize writes the size to the live factory directly.
     */
    private int sessionCacheSize = 1;
    private String defaultDestinationName = "subject";
    private boolean deliveryPersistent = true;
    /**
     * Copied into the template when it is built. setDestinationType also changes this flag.
     */
    private boolean pubSubDomain = false;
    private boolean explicitQosEnabled = true;
    private int sessionAcknowledgeMode = Session.AUTO_ACKNOWLEDGE;
    private String destinationType = AMQCommonStaticUtil.AMQ_DESTINATION_TYPE_QUEUE;

    // All use default normal
    private int priorityLevel = AMQCommonStaticUtil.AMQ_PRIORITY_DEFAULT;
    /**
     * This raw value and the priority field are copied into the template when it is built.
     * Afterwards setPriprity and setTimeToleave update both the field and the template.
     */
    private long timeToleave = AMQCOMMON_DEFAULT_TIME_TO_LIVE;

    //是否打印发送消息日志
    private boolean enableLogMsg = true;
    /**
     * Integer.MAX_VALUE logs whole messages. A smaller positive value is a kilobyte limit for text
     * bodies. Zero or a negative value logs whole messages.
     */
    private int logMsgLengthThreshold = Integer.MAX_VALUE;

    public boolean isEnableLogMsg() {
        return enableLogMsg;
    }

    public void setEnableLogMsg(boolean enableLogMsg) {
        this.enableLogMsg = enableLogMsg;
    }

    public int getLogMsgLengthThreshold() {
        return logMsgLengthThreshold;
    }

    public void setLogMsgLengthThreshold(int logMsgLengthThreshold) {
        this.logMsgLengthThreshold = logMsgLengthThreshold;
    }

    public void setTargetConnectionFactory(ConnectionFactory targetConnectionFactory) {
        this.targetConnectionFactory = targetConnectionFactory;
        // The template is built only on the first call, and only if none was injected. A later
        // call replaces the stored factory, but the template keeps the caching factory it was
        // built with. Fields set before this call are copied in, so setter order decides the
        // starting configuration.
        if (null == jmsTemplate) {
            // The caching wrapper lets repeated sends reuse sessions instead of opening a new one
            // for each send.
            CachingConnectionFactory userConnectionFactory = new CachingConnectionFactory(targetConnectionFactory);
            userConnectionFactory.setSessionCacheSize(sessionCacheSize);
            jmsTemplate = new JmsTemplate(userConnectionFactory);
            jmsTemplate.setDefaultDestinationName(defaultDestinationName);
            jmsTemplate.setDeliveryMode(deliveryPersistent ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT);
            jmsTemplate.setPubSubDomain(pubSubDomain);
            jmsTemplate.setExplicitQosEnabled(explicitQosEnabled);
            jmsTemplate.setSessionAcknowledgeMode(sessionAcknowledgeMode);
            //默认超时时间
            jmsTemplate.setTimeToLive(timeToleave);
            //默认优先级
            jmsTemplate.setPriority(priorityLevel);
            LOG.info("[base-amq][AMQCommonProducer]setTargetConnectionFactory");
        }
    }

    public void setDefaultDestinationName(String defaultDestinationName) {
        this.defaultDestinationName = defaultDestinationName;
        if (null != jmsTemplate) {
            jmsTemplate.setDefaultDestinationName(defaultDestinationName);
            LOG.info("[base-amq][AMQCommonProducer]setSessionCacheSize {}", defaultDestinationName);
        }
    }

    public ConnectionFactory getTargetConnectionFactory() {
        return targetConnectionFactory;
    }

    //CachingConnectionFactory=========
    public void setSessionCacheSize(int sessionCacheSize) {
        this.sessionCacheSize = sessionCacheSize;
        // Only a template whose factory is a CachingConnectionFactory, such as the one built here,
        // picks up the new size. Otherwise only the field changes.
        if (null != jmsTemplate) {
            ConnectionFactory connectionFactory = jmsTemplate.getConnectionFactory();
            if (null != connectionFactory) {
                if (connectionFactory instanceof CachingConnectionFactory) {
                    CachingConnectionFactory userConnectionFactory = (CachingConnectionFactory) connectionFactory;
                    userConnectionFactory.setSessionCacheSize(sessionCacheSize);
                    LOG.info("[base-amq][AMQCommonProducer]setSessionCacheSize {}", sessionCacheSize);
                }
            }
        }
    }

    //JmsTemplate =========
    public void setDeliveryPersistent(boolean deliveryPersistent) {
        this.deliveryPersistent = deliveryPersistent;
        if (null != jmsTemplate) {
            // True maps to DeliveryMode.PERSISTENT and false to NON_PERSISTENT. doSend applies the
            // mode only while explicit QoS is enabled.
            jmsTemplate.setDeliveryMode(deliveryPersistent ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT);
            LOG.info("[base-amq][AMQCommonProducer]setDeliveryPersistent {}", jmsTemplate.getDeliveryMode());
        }
    }

    public void setPubSubDomain(boolean pubSubDomain) {
        this.pubSubDomain = pubSubDomain;
        if (null != jmsTemplate) {
            jmsTemplate.setPubSubDomain(pubSubDomain);
            LOG.info("[base-amq][AMQCommonProducer]setPubSubDomain {}", pubSubDomain);
        }
    }

    public void setExplicitQosEnabled(boolean explicitQosEnabled) {
        this.explicitQosEnabled = explicitQosEnabled;
        if (null != jmsTemplate) {
            // When this is false, doSend ignores the template's delivery mode, priority and TTL
            // and sends with the producer's own defaults.
            jmsTemplate.setExplicitQosEnabled(explicitQosEnabled);
            LOG.info("[base-amq][AMQCommonProducer]setExplicitQosEnabled {}", explicitQosEnabled);
        }
    }

    public void setSessionAcknowledgeMode(int sessionAcknowledgeMode) {
        this.sessionAcknowledgeMode = sessionAcknowledgeMode;
        if (null != jmsTemplate) {
            jmsTemplate.setSessionAcknowledgeMode(sessionAcknowledgeMode);
            LOG.info("[base-amq][AMQCommonProducer]setSessionAcknowledgeMode {}", sessionAcknowledgeMode);
        }
    }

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

    public void setDestinationType(String destinationType) {
        this.destinationType = destinationType;
        // Matching is exact and case-sensitive. "Queue" selects point-to-point and "Topic" selects
        // publish/subscribe. Any other string, such as "queue", falls back to point-to-point and
        // logs an error when the template exists. setPubSubDomain already updates a live template,
        // so the template calls after it only repeat that value.
        if (destinationType.equals(AMQCommonStaticUtil.AMQ_DESTINATION_TYPE_QUEUE)) {
            setPubSubDomain(false);
            if (null != jmsTemplate) {
                jmsTemplate.setPubSubDomain(false);
                LOG.info("[base-amq][AMQCommonProducer]setDestinationType {}", destinationType);
            }
        } else if (destinationType.equals(AMQCommonStaticUtil.AMQ_DESTINATION_TYPE_TOPIC)) {
            setPubSubDomain(true);
            if (null != jmsTemplate) {
                jmsTemplate.setPubSubDomain(true);
                LOG.info("[base-amq][AMQCommonProducer]setDestinationType {}", destinationType);
            }
        } else {
            //默认queue
            setPubSubDomain(false);
            if (null != jmsTemplate) {
                jmsTemplate.setPubSubDomain(false);
                LOG.error("[base-amq][AMQCommonProducer]setDestinationType error, use default");
            }
        }
    }

    /**
     * Sends one text message to the destination mapped to the key, using the template's current
     * QoS settings. Returns true on success and false when the key has no destination. Any failure
     * during the send is logged and rethrown as a JMSException that carries only the original
     * message text. Being synchronized, it never runs while the four-argument send has priority
     * and TTL swapped.
     */
    public synchronized boolean send(String destinationType, final String message) throws JMSException {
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
                LOG.error("[base-amq][AMQCommonProducer]Exception:{}", e);
                throw new JMSException(e.getMessage());
            }
        } else {
            LOG.error("[base-amq][AMQCommonProducer]destination for key:{} == null", destinationType);
            ret = false;
        }
        return ret;
    }

    /**
     * Changes the shared template's priority and TTL for this one send, then restores them in
     * finally. Sends and the priority/TTL setters of one producer take turns, so none sees
     * another's values.
     */
    public synchronized boolean send(String destinationType, final String message, final int priorityLevel
            , final long timeToleave) throws JMSException {
        boolean ret = true;
        final Destination destination = destinationMap.get(destinationType);
        if (null != destination) {
            int oldPriority = jmsTemplate.getPriority();
            long oldTimeToLive = jmsTemplate.getTimeToLive();
            try {
                // The requested level is mapped by getLastPriority, so 7 becomes 9 and 1 becomes
                // 2, while the TTL is applied as given. Both reach the message only while explicit
                // QoS is enabled.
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
                LOG.error("[base-amq][AMQCommonProducer]Exception:{}", e);
                throw new JMSException(e.getMessage());
            } finally {
                // Restoring in finally puts the previous values back whether the send succeeded or
                // threw.
                jmsTemplate.setPriority(oldPriority);
                jmsTemplate.setTimeToLive(oldTimeToLive);
            }
        } else {
            LOG.error("[base-amq][AMQCommonProducer]destination for key:{} == null", destinationType);
            ret = false;
        }
        return ret;
    }

    /**
     * The field keeps the raw level but the template receives the mapped one, so 6 is stored as 6
     * and sent as 9.
     */
    public synchronized void setPriprity(int priorityLevel) {
        this.priorityLevel = priorityLevel;
        if (null != jmsTemplate) {
            jmsTemplate.setPriority(getLastPriority(priorityLevel));
            LOG.info("[base-amq][AMQCommonProducer]setPriprity {}", priorityLevel);
        }
    }


    public synchronized void setTimeToleave(long timeToleave) {
        this.timeToleave = timeToleave;
        if (null != jmsTemplate) {
            // The value is in milliseconds; under JMS a time to live of zero means the message
            // does not expire.
            jmsTemplate.setTimeToLive(timeToleave);
            LOG.info("[base-amq][AMQCommonProducer]setTimeToleave {}", timeToleave);
        }
    }

    /**
     * Returns the JMS constant (priority 4), not the priority this producer is configured with.
     */
    public int getDefaultPriority() {
        return Message.DEFAULT_PRIORITY;
    }

    public long getDefaultTimeToLeave() {
        // Returns the JMS constant (time to live 0), not the TTL this producer is configured with.
        return Message.DEFAULT_TIME_TO_LIVE;
    }

    /**
     * Collapses the ten JMS levels into three. Levels 0 to 3 become AMQ_PRIORITY_LOW (2) and 5 to
     * 9 become AMQ_PRIORITY_HIGH (9). Level 4 and anything outside 0 to 9 become the JMS default
     * 4.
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

    /**
     * Called after the send, so the logged JMSMessageID is the one the provider assigned during
     * it. Uses the same threshold rules and head-and-tail shortening as the consumer's logMessage.
     */
    private void logMessage(Message message) throws JMSException {
        if (enableLogMsg) {
            if (Integer.MAX_VALUE == logMsgLengthThreshold) {
                LOG.info("[base-amq][AMQCommonProducer][SendSendMessage][{}]:{}", message.getJMSMessageID(), message);
            } else if ((Integer.MAX_VALUE > logMsgLengthThreshold) &&
                    (logMsgLengthThreshold > 0)) {
                // threshold is given in KB
                int logThresholdLength = logMsgLengthThreshold * 1024;
                // With a threshold of 2 the limit is 2048 characters, so a 3000-character text is
                // logged as its first 1024 and last 1024 characters around " ... ".
                try {
                    if (message instanceof TextMessage) {
                        String textMessage = ((TextMessage) message).getText();
                        if (textMessage.length() > logThresholdLength) {
                            String logMsgTxt = textMessage.substring(0, (logThresholdLength / 2)) + " ... " + textMessage
                                    .substring(textMessage.length() - (logThresholdLength / 2), textMessage.length());
                            LOG.info("[base-amq][AMQCommonProducer][SendSendMessage][{}]:{}", message.getJMSMessageID(), logMsgTxt);
                        } else {
                            LOG.info("[base-amq][AMQCommonProducer][SendSendMessage][{}]:{}", message.getJMSMessageID(), message);
                        }
                    } else {
                        LOG.info("[base-amq][AMQCommonProducer][SendSendMessage][{}]:{}", message.getJMSMessageID(), message);
                    }
                } catch (Exception e) {
                    LOG.info("[base-amq][AMQCommonProducer][logSendMsg]", e);
                }
            } else {
                LOG.info("[base-amq][AMQCommonProducer][SendSendMessage][{}]:{}", message.getJMSMessageID(), message);
            }
        }
    }

    private void sendMsg(final Destination destination, final MessageCreator messageCreator) throws JmsException {
        // The template obtains and releases the session. The false argument skips starting the
        // connection, which a send does not need. A Spring JmsException from the callback
        // propagates to send, which wraps it.
        jmsTemplate.execute(new SessionCallback<Object>() {
            @Override
            public Object doInJms(Session session) throws JMSException {
                doSend(session, destination, messageCreator);
                return null;
            }
        }, false);
    }

    /**
     * Follows the same steps as JmsTemplate's own send path, but routes through the local doSend
     * so every sent message is logged. The commit happens only for a transacted session that the
     * template manages itself, not one bound to an outer transaction.
     */
    protected void doSend(Session session, Destination destination, MessageCreator messageCreator) throws JMSException {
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
            // The producer is created per send and closed even when sending fails. The session
            // stays with the template and its cache.
            JmsUtils.closeMessageProducer(producer);
        }
    }

    protected MessageProducer createProducer(Session session, Destination destination) throws JMSException {
        MessageProducer producer = doCreateProducer(session, destination);

        // Copies the template's message-ID and timestamp switches onto the new producer.
        if (!jmsTemplate.isMessageIdEnabled()) {
            producer.setDisableMessageID(true);
        }
        if (!jmsTemplate.isMessageTimestampEnabled()) {
            producer.setDisableMessageTimestamp(true);
        }
        return producer;
    }

    /**
     * Kept apart from createProducer so a subclass can change how the producer is made while
     * keeping the ID and timestamp handling.
     */
    protected MessageProducer doCreateProducer(Session session, Destination destination) throws JMSException {
        return session.createProducer(destination);
    }

    /**
     * True only when the template is set for transacted sessions and the session is not bound to a
     * transaction held for the template's connection factory.
     */
    protected boolean isSessionLocallyTransacted(Session session) {
        return jmsTemplate.isSessionTransacted() &&
                !ConnectionFactoryUtils.isSessionTransactional(session, jmsTemplate.getConnectionFactory());
    }

    protected void doSend(MessageProducer producer, Message message) throws JMSException {
        // With explicit QoS, the delivery mode, priority and TTL are read from the template at
        // send time. This is what makes the four-argument send's temporary values take effect.
        // Otherwise the producer's defaults apply.
        if (jmsTemplate.isExplicitQosEnabled()) {
            producer.send(message, jmsTemplate.getDeliveryMode(), jmsTemplate.getPriority(), jmsTemplate.getTimeToLive());
        } else {
            producer.send(message);
        }
        logMessage(message);
    }

}

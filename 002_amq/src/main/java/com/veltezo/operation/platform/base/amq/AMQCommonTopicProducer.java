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
 * ActiveMQ 消息 生产者  默认发送的是topic模式发送。
 */
public class AMQCommonTopicProducer {
    /**
     * 日志约定，业务方一律使用[]来聚合关键字，最后再使用{}输出；例如：
     *
     * <p>LOG.error("[mpay][test]test_abc={},test_key1={}","it's abc","john")</p>
     */
    private static final Logger LOG = LoggerFactory.getLogger(AMQCommonTopicProducer.class);
    /*jmsTemplate*/
    private JmsTemplate jmsTemplate;
    /*消息转发目的地列表*/
    private Map<String, Destination> destinationMap;
    
    /**
     * @return the jmsTemplate
     */
    public JmsTemplate getJmsTemplate() {
        return jmsTemplate;
    }

    /**
     * @param jmsTemplate the jmsTemplate to set
     */
    public void setJmsTemplate(JmsTemplate jmsTemplate) {
        this.jmsTemplate = jmsTemplate;
    }

    /**
     * @return the destinationMap
     */
    public Map<String, Destination> getDestinationMap() {
        return destinationMap;
    }

    /**
     * @param destinationMap the destinationMap to set
     */
    public void setDestinationMap(Map<String, Destination> destinationMap) {
        this.destinationMap = destinationMap;
    }

    /**
     * 发送一个字符型消息
     * @param message
     * @param destinationType
     * @return
     * @throws JMSException
     */
    public synchronized boolean send(final String message, String destinationType) throws JMSException {
        // Unlike the overload below, this send leaves pub-sub mode, priority and time-to-live as
        // the template currently has them.
        boolean ret =true;
        // A null destinationMap causes a NullPointerException here, outside the try block, so it
        // is not wrapped in a JMSException.
        Destination destination = destinationMap.get(destinationType);
        if(null != destination){
            try {
                /*发送消息*/
                MessageCreator messageCreator = new MessageCreator() {
                    @Override
                    public Message createMessage(final Session session) throws JMSException {
                        return session.createTextMessage(message);
                    }
                };
                sendMsg(destination, messageCreator);
            } catch (Exception e) {
                // This assignment is never returned because the exception is rethrown on the next
                // lines.
                ret =false;
                LOG.error("[base-amq][AMQCommonTopicProducer]Exception:{}",e);
                // The original exception is kept only as its message text; the cause and stack
                // trace are logged above but not carried by the rethrown JMSException.
                throw new JMSException(e.getMessage());
            }
        }else{
            // A missing key is not an error to the caller: it is logged and false is returned,
            // while a failed send throws instead.
            LOG.error("[base-amq][AMQCommonTopicProducer]destination for key:{} == null",destinationType);
            ret =false;
        }
        return ret;
    }
    
    /**
     * 发送一个字符型消息
     * @param message
     * @param destinationType
     * @param priorityLevel
     * @param timeToleave
     * @return
     * @throws JMSException
     */
    public synchronized boolean send(final String message, String destinationType,int priorityLevel,long timeToleave) throws JMSException {
        boolean ret =true;
        // The template is switched to topic mode on every call and is not reset afterwards, so
        // other users of the same JmsTemplate see pub-sub from then on.
        jmsTemplate.setPubSubDomain(true);
        Destination destination = destinationMap.get(destinationType);
        if(null != destination){
            // The priority and time-to-live set below live on the shared JmsTemplate, so they are
            // saved here and restored in the finally block; without that, later sends through the
            // same template would inherit this call's values. The sends and setters of this
            // producer take turns, so no other call sees or restores these values.
            int oldPriority = jmsTemplate.getPriority();
            long oldTimeToLive = jmsTemplate.getTimeToLive();
            try {
                /*设置消息等级*/
                jmsTemplate.setPriority(getLastPriority(priorityLevel));
                /*设置消息过期时间*/
                jmsTemplate.setTimeToLive(timeToleave); 
                /*发送消息*/
                MessageCreator messageCreator = new MessageCreator() {
                    @Override
                    public Message createMessage(final Session session) throws JMSException {
                        return session.createTextMessage(message);
                    }
                };
                sendMsg(destination, messageCreator);
            } catch (Exception e) {
                ret =false;
                LOG.error("[base-amq][AMQCommonQueueProducer]Exception:{}",e);
                throw new JMSException(e.getMessage());
            }
            finally{
                /*重新设置回去*/
                jmsTemplate.setPriority(oldPriority);
                jmsTemplate.setTimeToLive(oldTimeToLive);
            }
        }else{
            LOG.error("[base-amq][AMQCommonTopicProducer]destination for key:{} == null",destinationType);
            ret =false;
        }
        return ret;
    }
    
    /**
     * 设置消息优先级
     * @param priorityLevel
     */
    public synchronized void setPriprity(int priorityLevel){
        // Changes the priority on the shared template for every later send until it is set again.
        jmsTemplate.setPriority(getLastPriority(priorityLevel));
    }
    
    /**
     * 设置消息有效时长
     * @param timeToleave
     */
    public synchronized void setTimeToleave(long timeToleave){
        // The value goes to the template unchanged; under JMS, 0 means the message never expires.
        jmsTemplate.setTimeToLive(timeToleave);
    }

    public int getDefaultPriority() {

        return Message.DEFAULT_PRIORITY;
    }

    public long getDefaultTimeToLeave() {

        return Message.DEFAULT_TIME_TO_LIVE;
    }
    
    /**
     * 返回最优的消息优先级，本系统只区分 2 个优先级，低优先级：0-3；高优先级：5-9；正常4。
     * @param priorityLevel
     * @return
     */
    private int getLastPriority(int priorityLevel){
        /* 取值：0-9，9应该设置为高优先级*/
        if(priorityLevel <0 || priorityLevel > 9){
            return Message.DEFAULT_PRIORITY;
        }
        /* 低优先级：0-3*/
        if(priorityLevel >= 0 && priorityLevel <= 3){
            return AMQCommonStaticUtil.AMQ_PRIORITY_LOW;
        }
        /* 高优先级：5-9*/
        if(priorityLevel > 4 && priorityLevel <= 9){
            return AMQCommonStaticUtil.AMQ_PRIORITY_HIGH;
        }
        /* 正常优先级：4*/
        return Message.DEFAULT_PRIORITY;
    }
    
    /**
     * Send the given JMS message.
     * @param destination the destination to send this message to
     * (must not be <code>null</code>)
     * @param messageCreator callback to create a JMS message
     * @throws JmsException checked JMSException converted to unchecked
     */
    private void sendMsg(final Destination destination, final MessageCreator messageCreator) throws JmsException {
        // The false argument means no connection is started, which a producer does not need.
        jmsTemplate.execute(new SessionCallback<Object>() {
            @Override
            public Object doInJms(Session session) throws JMSException {
                doSend(session, destination, messageCreator);
                return null;
            }
        }, false);
    }

    /**
     * Send the given JMS message.
     * @param session the JMS Session to operate on
     * @param destination the JMS Destination to send to
     * @param messageCreator callback to create a JMS Message
     * @throws JMSException if thrown by JMS API methods
     */
    protected void doSend(
            Session session, Destination destination, MessageCreator messageCreator)
            throws JMSException {

        Assert.notNull(messageCreator, "MessageCreator must not be null");
        MessageProducer producer = createProducer(session, destination);
        try {
            Message message = messageCreator.createMessage(session);
            doSend(producer, message);
            // Check commit - avoid commit call within a JTA transaction.
            if (session.getTransacted() && isSessionLocallyTransacted(session)) {
                JmsUtils.commitIfNecessary(session);
            }
        } finally {
            // The producer is created per send and always closed, even when message creation or
            // sending throws.
            JmsUtils.closeMessageProducer(producer);
        }
    }

    /**
     * Create a JMS MessageProducer for the given Session and Destination,
     * disabling message IDs and timestamps if the template has them disabled.
     * @param session the JMS Session to create a MessageProducer for
     * @param destination the JMS Destination to create a MessageProducer for
     * @return the new JMS MessageProducer
     * @throws JMSException if thrown by JMS API methods
     */
    protected MessageProducer createProducer(Session session, Destination destination) throws JMSException {
        MessageProducer producer = doCreateProducer(session, destination);
        // IDs and timestamps are only turned off when the template disables them, keeping producer
        // behaviour in line with JmsTemplate's own sends.
        if (!jmsTemplate.isMessageIdEnabled()) {
            producer.setDisableMessageID(true);
        }
        if (!jmsTemplate.isMessageTimestampEnabled()) {
            producer.setDisableMessageTimestamp(true);
        }
        return producer;
    }

    /**
     * Create a raw JMS MessageProducer for the given Session and Destination.
     * <p>This implementation uses JMS 1.1 API.
     * @param session the JMS Session to create a MessageProducer for
     * @param destination the JMS Destination to create a MessageProducer for
     * @return the new JMS MessageProducer
     * @throws JMSException if thrown by JMS API methods
     * @see javax.jms.Session#createProducer
     */
    protected MessageProducer doCreateProducer(Session session, Destination destination) throws JMSException {
        return session.createProducer(destination);
    }

    protected boolean isSessionLocallyTransacted(Session session) {
        return jmsTemplate.isSessionTransacted() &&
                !ConnectionFactoryUtils.isSessionTransactional(session, jmsTemplate.getConnectionFactory());
    }

    /**
     * Send the given JMS message.
     * @param producer the JMS MessageProducer to send with
     * @param message the JMS Message to send
     * @throws JMSException if thrown by JMS API methods
     */
    protected void doSend(MessageProducer producer, Message message) throws JMSException {
        if (jmsTemplate.isExplicitQosEnabled()) {
            // The priority and time-to-live from the template reach the broker only when explicit
            // QoS is enabled; otherwise the producer's own defaults apply and setPriprity or
            // setTimeToleave have no effect on the message.
            producer.send(message, jmsTemplate.getDeliveryMode(), jmsTemplate.getPriority(), jmsTemplate.getTimeToLive());
        }
        else {
            producer.send(message);
        }
        // When message IDs are disabled, the logged ID may be null.
        LOG.info("[base-amq][AMQCommonTopicProducer][SendMessage][{}]:{}", message.getJMSMessageID(), message);
    }
    
    
    
}

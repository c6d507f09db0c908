/*
 * Wraps a user MessageListener: each incoming message is first logged, then handed to that
 * delegate on the same thread. Logging is controlled by enableLogMsg and logMsgLengthThreshold,
 * and the threshold can cut long text bodies down to their head and tail. A JMSException raised
 * while logging is caught, so the delegate still receives the message. When no delegate is set,
 * the message is only logged as an error.
 */
package com.veltezo.operation.platform.base.amq;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>描述信息:amq通用消费者</p>
 */
public class AMQCommonConsumer implements MessageListener {
    private final static Logger LOG = LoggerFactory.getLogger(AMQCommonConsumer.class);
    private MessageListener userMessageListener;
    private boolean enableLogMsg = true;
    /**
     * Integer.MAX_VALUE means log the whole message. A smaller positive value is a limit in
     * kilobytes applied to text bodies. Zero or a negative value also logs the whole message.
     */
    private int logMsgLengthThreshold = Integer.MAX_VALUE;

    public MessageListener getUserMessageListener() {
        return userMessageListener;
    }

    public void setUserMessageListener(MessageListener userMessageListener) {
        this.userMessageListener = userMessageListener;
    }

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

    @Override
    public void onMessage(Message message) {
        try {
            // Logging runs before delivery, so the log line appears even if the delegate later
            // throws.
            logMessage(message);
        } catch (JMSException ex) {
            LOG.error("[base-amq][AMQCommonConsumer]log message error", ex);
        }
        if (null != userMessageListener) {
            // Exceptions from the delegate are not caught here and reach whatever container called
            // onMessage.
            userMessageListener.onMessage(message);

        } else {
            LOG.error("[base-amq][AMQCommonConsumer][onMessage]userMessageListener==NULL,message:{}", message);
        }
    }

    private void logMessage(Message message) throws JMSException {
        if (enableLogMsg) {
            if (Integer.MAX_VALUE == logMsgLengthThreshold) {
                LOG.info("[base-amq][AMQCommonConsumer][GetMessage][{}]:{}", message.getJMSMessageID(), message);
            } else if ((Integer.MAX_VALUE > logMsgLengthThreshold) &&
                    (logMsgLengthThreshold > 0)) {
                // threshold is given in KB
                int logThresholdLength = logMsgLengthThreshold * 1024;
                // The limit is counted in characters of the text. With a threshold of 1 the limit
                // is 1024, so a 5000-character body is logged as its first 512 and last 512
                // characters joined by " ... ".
                try {
                    if (message instanceof TextMessage) {
                        String textMessage = ((TextMessage) message).getText();
                        if (textMessage.length() > logThresholdLength) {
                            String logMsgTxt = textMessage.substring(0, (logThresholdLength / 2)) + " ... " + textMessage
                                    .substring(textMessage.length() - (logThresholdLength / 2), textMessage.length());
                            LOG.info("[base-amq][AMQCommonConsumer][GetMessage][{}]:{}", message.getJMSMessageID(), logMsgTxt);
                        } else {
                            LOG.info("[base-amq][AMQCommonConsumer][GetMessage][{}]:{}", message.getJMSMessageID(), message);
                        }
                    } else {
                        LOG.info("[base-amq][AMQCommonConsumer][GetMessage][{}]:{}", message.getJMSMessageID(), message);
                    }
                } catch (Exception e) {
                    // Any failure in the shortening path, including a null text body, is logged
                    // here in place of the message and does not propagate.
                    LOG.info("[base-amq][AMQCommonConsumer][logSendMsg]", e);
                }
            } else {
                LOG.info("[base-amq][AMQCommonConsumer][GetMessage][{}]:{}", message.getJMSMessageID(), message);
            }
        }
    }
}

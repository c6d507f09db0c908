/*
 * Builds the envelopes for outgoing messages and applies incoming ones to client state.
 * createMessage serializes a payload to JSON and wraps it with the session id, the fixed sender
 * and receiver addresses, the version and the send time. processReceived switches on the message
 * type and passes the JSON data to a helper that parses it. The helpers update the service tree,
 * the region and vgroups held by the common client, or the concurrency limits. The msgTypeBuff
 * field carries state between calls so that processReceived can report when both startup replies
 * have been seen.
 */
package com.veltezo.operation.platform.tsg.client.message;

import com.veltezo.operation.platform.tsg.base.core.utils.JsonUtil;
import com.veltezo.operation.platform.tsg.client.concurrency.ConcurrencyControl;
import com.veltezo.operation.platform.tsg.client.concurrency.bean.ConcurrencyBean;
import com.veltezo.operation.platform.tsg.client.proxy.tsg.TSPCommonClient;
import com.veltezo.operation.platform.tsg.client.service.ServiceAddressInfo;
import com.veltezo.operation.platform.tsg.client.service.ServiceInfo;
import com.veltezo.operation.platform.tsg.client.service.ServiceTree;
import com.veltezo.operation.platform.tsg.common.MessageHead;
import com.veltezo.operation.platform.tsg.common.TSGProperties;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates messages sent to tsm and processes the messages received from it
 */
public class MessageProcess {
    
    private static final Logger LOG = LoggerFactory.getLogger(MessageProcess.class);

    /**
     * Remembers which startup reply came first, the region reply or the service address push. It
     * starts at 0, which matches neither. It is never reset, so after one type sets it, each later
     * arrival of the other type returns true.
     */
    private int msgTypeBuff = 0;

    /**
     * The caller serializes the whole head again, so data travels as a JSON string nested inside
     * the JSON message. The send time is in milliseconds.
     */
    public MessageHead createMessage(Object obj, int messageType) {
        MessageHead msg = new MessageHead();
        String data = JsonUtil.toString(obj);

        msg.setSessionId(TSPCommonClient.getSessionId());
        msg.setMsgType(messageType);
        msg.setReceiver(TSGProperties.RECEIVER_ADDRESS);
        msg.setSender(TSGProperties.SENDER_ADDRESS);
        msg.setSendTime(System.currentTimeMillis());
        msg.setVersion(TSGProperties.Version);
        msg.setData(data);
        LOG.info("[MessageProcess][createMessage][message]:{}", JsonUtil.toString(msg));
        return msg;
    }

    /**
     * Returns true once both the region reply and the service address push have been received.
     */
    public boolean processReceived(MessageHead msg) {
        LOG.info("[MessageProcess][processReceived]Message type is {} data is{}",
                msg.getMsgType(), msg.getData());
        boolean ret = false;
        switch (msg.getMsgType()) {
        case MessageType.TSG_MESSAGETYPE_PROVIDER_FORBIDORENABLE:
            break;

        // Example: a region reply arriving first sets the buffer to 12 and returns false. A push
        // that follows sees 12 and returns true. Arrival in the other order works the same way
        // with 6.
        case MessageType.TSG_MESSAGETYPE_REGION_REPLY:
            updateRegion(msg.getData());
            if (msgTypeBuff == MessageType.TSG_MESSAGETYPE_SERVICEADDRESS_PUSH) {
                ret = true;
            } else {
                msgTypeBuff = MessageType.TSG_MESSAGETYPE_REGION_REPLY;
            }
            break;

        case MessageType.TSG_MESSAGETYPE_SERVICE_CHANGE:
            updateServiceInfo(msg.getData());
            break;

        case MessageType.TSG_MESSAGETYPE_SERVICEADDRESS_CHANGE:
            updateSingleServiceAddressInfo(msg.getData());
            break;

        case MessageType.TSG_MESSAGETYPE_SERVICEADDRESS_PUSH:
            updatePartServiceAddressInfo(msg.getData());

            if (msgTypeBuff == MessageType.TSG_MESSAGETYPE_REGION_REPLY) {
                ret = true;
            } else {
                msgTypeBuff = MessageType.TSG_MESSAGETYPE_SERVICEADDRESS_PUSH;
            }
            break;

        // Query responses update the same partial address data as a push, but they leave the
        // startup buffer untouched.
        case MessageType.TSG_MESSAGETYPE_SERVICEADDRESS_QUERY_REPONSE:
            updatePartServiceAddressInfo(msg.getData());
            break;

        case MessageType.TSG_MESSAGETYPE_CONCURRENCY_CONTROL:
            updateConcurrency(msg.getData());
            break;
        // Types with no case here, such as heartbeat, are only logged as errors, and the call
        // returns false.
        default:
            LOG.error("[MessageProcess][processReceived] Message Can not be processed, type is {} data is{}",
                    msg.getMsgType(), msg.getData());
            break;
        }
        return ret;
    }

    private void updateServiceInfo(String data) {
        ServiceInfo si = JsonUtil.toBean(data, ServiceInfo.class);
        ServiceTree.updateServiceInfo(si);
    }

    private void updateSingleServiceAddressInfo(String data) {
        ServiceAddressInfo sai = JsonUtil.toBean(data, ServiceAddressInfo.class);
        // The tree key is the name inside the payload's own service info. A payload that lacks
        // service info throws a NullPointerException here.
        String serviceName = sai.getServiceInfo().getName();
        ServiceTree.updateServiceAddressInfo(serviceName, sai);
    }

    private void updateAllServiceAddressInfo(String data) {
        List<ServiceAddressInfo> list = JsonUtil.toList(data, ServiceAddressInfo.class);
        ServiceTree.updateServiceAddressInfoAll(list);
    }

    private void updatePartServiceAddressInfo(String data) {
        List<ServiceAddressInfo> list = JsonUtil.toList(data, ServiceAddressInfo.class);
        ServiceTree.updateServiceAddressInfoPart(list);
    }

    private void updateRegion(String data) {
        // Reads the reply as a generic JSON object and copies its "vgroups" and "region" entries
        // into the shared client state.
        Map<String, Object> map = JsonUtil.toBean(data, Map.class);
        TSPCommonClient.setVgroups(JsonUtil.getString(map, "vgroups"));
        TSPCommonClient.setRegion(JsonUtil.getString(map, "region"));
    }
    
    private void updateConcurrency(String data) {
        List<ConcurrencyBean> list = JsonUtil.toList(data, ConcurrencyBean.class);
        ConcurrencyControl.setConcurrency(list);
    }
}

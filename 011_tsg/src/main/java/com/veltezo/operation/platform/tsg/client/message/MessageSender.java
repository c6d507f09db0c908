/*
 * Builds outgoing control messages and sends them as JSON over the connection held by the common
 * client. Every method takes the payload, lets the shared MessageProcess wrap it in a message head
 * of the right type, serializes the head and calls sendMsg. subscribe first records the subscribed
 * names in the consumer tree. regist first records the provided services in the provider tree.
 * Replies to the address and region queries arrive later as separate messages and are handled in
 * MessageProcess, not here.
 */
package com.veltezo.operation.platform.tsg.client.message;

import com.veltezo.operation.platform.tsg.base.core.utils.JsonUtil;
import com.veltezo.operation.platform.tsg.client.config.ClientInfo;
import com.veltezo.operation.platform.tsg.client.config.ConsumerConfig;
import com.veltezo.operation.platform.tsg.client.config.ProviderConfig;
import com.veltezo.operation.platform.tsg.client.config.ServiceConfig;
import com.veltezo.operation.platform.tsg.client.connector.Connection;
import com.veltezo.operation.platform.tsg.client.proxy.tsg.TSPCommonClient;
import com.veltezo.operation.platform.tsg.client.service.ConsumerServiceTree;
import com.veltezo.operation.platform.tsg.client.service.ProviderServiceTree;
import com.veltezo.operation.platform.tsg.client.service.ServiceAddress;
import com.veltezo.operation.platform.tsg.client.service.ServiceAddressInfo;
import com.veltezo.operation.platform.tsg.client.service.ServiceInfo;
import com.veltezo.operation.platform.tsg.common.MessageHead;
import com.veltezo.operation.platform.tsg.common.TSGProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sending different types of messages
 */
public class MessageSender {

    /**
     * This single static instance only builds message heads; its startup buffer is never read by
     * this class.
     */
    private static MessageProcess msgProcess = new MessageProcess();

    private static final Logger LOG = LoggerFactory.getLogger(MessageSender.class);

    /**
     * Message subscription
     * @param consumerConfig consumer configuration
     */
    public static boolean subscribe(ConsumerConfig consumerConfig) {
        LOG.info("[MessageSender][subscribe]enter subscribe");
        Connection connection = TSPCommonClient.getConnection();
        if (connection == null) {
            return false;
        }
        // Null or empty names are skipped. If no names remain, nothing is sent and the method
        // returns false.
        List<String> sc = consumerConfig.getRefferenceService();
        List<ServiceInfo> list = new ArrayList<>();
        if (null != sc && !sc.isEmpty()) {
            for (String s : sc) {
                if (s != null && !s.isEmpty()) {
                    ServiceInfo si = new ServiceInfo();
                    si.setName(s);
                    list.add(si);
                }
            }
        }
        if (!list.isEmpty()) {
            // The names are recorded in the consumer tree before sending, so they stay recorded
            // even when sendMsg returns false.
            ConsumerServiceTree.addConsumerTree(list);
            LOG.info("[MessageSender][subscribe] send subscribe Message");
            MessageHead msg = msgProcess.createMessage(list, MessageType.TSG_MESSAGETYPE_SERVICE_SUBSCRIBE);
            String msgJson = JsonUtil.toString(msg);
            return connection.sendMsg(msgJson);
        } else {
            LOG.info("[MessageSender][subscribe] no new service is subscribed.");
            return false;
        }
    }

    /**
     * Message registration
     * @param pc provider configuration
     */
    public static boolean regist(ProviderConfig pc) {
        if (null == pc) {
            return false;
        }
        LOG.info("[MessageSender][regist]enter regist");
        Connection connection = TSPCommonClient.getConnection();
        List<ServiceConfig> sc = pc.getProvideService();
        
        // Wraps the package name in slashes so that every mapping gets it as a common path prefix.
        String packageName = null;
        if (null != pc.getPackageName() && !pc.getPackageName().isEmpty()) {
            packageName = '/' + pc.getPackageName() + '/';
        } else {
            packageName = "/";
        }
        List<ServiceAddressInfo> list = new ArrayList<>();
        Map<String,ServiceAddressInfo> providerService = new HashMap<>();
        if (null != sc && !sc.isEmpty()) {
            for (ServiceConfig c : sc) {
                ServiceInfo si = new ServiceInfo();
                // Example: package "api" with mapping "/users" gives "/api//users", which becomes
                // "/api/users". With no package, "/" plus "/users" gives "//users", which becomes
                // "/users". All spaces are removed too.
                si.setMapping((packageName + c.getMapping()).replaceAll("//", "/").replaceAll(" ", ""));
                si.setMethod(c.getMethod());
                si.setName(c.getName());
                si.setParam(c.getParam());
                si.setDescription(c.getDescription());
                si.setReturnValue(c.getReturnValue());
                si.setMaintainer(pc.getMaintainer());
                si.setSubSystem(pc.getSubSystem());

                ServiceAddressInfo sai = new ServiceAddressInfo();
                ServiceAddress sa = new ServiceAddress();
                // Each registered service advertises this process's own address, made of the local
                // IP and the service port.
                sa.setProviderAddress(TSGProperties.LOCAL_IP + ":" + TSGProperties.SERVICE_PORT);
                List<ServiceAddress> lsa = new ArrayList<>();
                lsa.add(sa);
                sai.setServiceAddressList(lsa);
                sai.setServiceInfo(si);
                list.add(sai);
                // Entries are keyed by service name. Two configs with the same name leave only the
                // later one in the provider tree, while both stay in the sent list.
                providerService.put(si.getName(), sai);
            }
            // The provider tree is replaced only when at least one service is configured.
            ProviderServiceTree.setProviderTree(providerService);
        } else {
            LOG.info("[MessageSender][regist]sc == null");
        }
        // The start message is sent even when no services are configured, and then it carries an
        // empty list.
        MessageHead msg = msgProcess.createMessage(list, MessageType.TSG_MESSAGETYPE_PROVIDER_START);
        LOG.info("[MessageSender][regist]send regist Message");
        String msgJson = JsonUtil.toString(msg);
        return connection.sendMsg(msgJson);
    }

    /**
     * Query service
     */
    public static void queryService(String serviceName) {
        LOG.info("[MessageSender][queryService]ServiceName:{}", serviceName);
        Connection connection = TSPCommonClient.getConnection();
        List<ServiceInfo> list = new ArrayList<>();
        ServiceInfo si = new ServiceInfo();
        si.setName(serviceName);
        list.add(si);
        MessageHead msg = msgProcess.createMessage(list, MessageType.TSG_MESSAGETYPE_SERVICEADDRESS_QUERY);

        // When there is no connection, the query is dropped and nothing reports it. Any reply
        // arrives later as a query response type.
        if (null != connection && null != msg) {
            String msgJson = JsonUtil.toString(msg);
            connection.sendMsg(msgJson);
        }
    }
    
    /**
     * Query the region
     */
    public static boolean queryRegionAndSendClientInfo(ClientInfo clientInfo) {
        LOG.info("[MessageSender][queryRegionAndSendClientInfo]enter queryRegionAndSendClientInfo");
        Connection connection = TSPCommonClient.getConnection();
        // The client info becomes the payload of a region query. The answer comes back as a region
        // reply, which MessageProcess uses to set the region and vgroups.
        MessageHead msg = msgProcess.createMessage(clientInfo, MessageType.TSG_MESSAGETYPE_REGION_QUERY);
        String msgJson = JsonUtil.toString(msg);
        LOG.info("[MessageSender][queryRegionAndSendClientInfo] queryRegionAndSendClientInfo Message is {}", msgJson);
        return connection.sendMsg(msgJson);
    }
}

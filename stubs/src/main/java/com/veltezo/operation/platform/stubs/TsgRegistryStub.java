package com.veltezo.operation.platform.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the TSG registry (the service gateway's registration centre), which cannot be had
 * here. A small TCP server on 127.0.0.1: one JSON MessageHead per line. It answers heartbeats
 * (1), region queries (9) with a region reply (12), records providers (3) and tells subscribers of
 * their names (10), answers subscriptions (5) with a push (6) and address queries (7) with 8, and
 * sends a provider its concurrency limits (14). Region, vgroups and limits are settings.
 */
public class TsgRegistryStub {
    private static final Logger LOG = LoggerFactory.getLogger(TsgRegistryStub.class);
    private static final ObjectMapper JSON = new ObjectMapper();

    private final ServerSocket server;
    private final String region;
    private final String vgroups;
    private final Map<String, Integer> concurrency;
    /** service name -> {serviceInfo, serviceAddressList} */
    private final Map<String, Map<String, Object>> services = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Set<Client>> subscribers = new HashMap<String, Set<Client>>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public TsgRegistryStub(int port, String region, String vgroups, Map<String, Integer> concurrency) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.region = region;
        this.vgroups = vgroups;
        this.concurrency = concurrency;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** What the registry has seen: "register NAME ADDRESS", "subscribe NAME", "client ADDRESS". */
    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    public TsgRegistryStub start() {
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Client client = new Client(server.accept());
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                client.serve();
                            }
                        }, "tsg-stub-client");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        if (!server.isClosed()) {
                            LOG.error("[tsg-stub] accept", e);
                        }
                    }
                }
            }
        }, "tsg-stub");
        acceptor.setDaemon(true);
        acceptor.start();
        LOG.info("[tsg-stub] registry listening on 127.0.0.1:{}, region {}", getPort(), region);
        return this;
    }

    public void stop() throws IOException {
        server.close();
    }

    /**
     * Records a provider of one service, as a PROVIDER_START would.
     *
     * @param serviceInfo name, mapping, method and the other ServiceInfo fields
     * @param address host:port of the provider
     */
    public void addProvider(Map<String, Object> serviceInfo, String address) {
        Map<String, Object> entry = new LinkedHashMap<String, Object>();
        entry.put("serviceInfo", serviceInfo);
        Map<String, Object> sa = new LinkedHashMap<String, Object>();
        sa.put("providerAddress", address);
        entry.put("serviceAddressList", Collections.singletonList(sa));
        register(Collections.singletonList(entry));
    }

    @SuppressWarnings("unchecked")
    private void register(List<Map<String, Object>> list) {
        for (Map<String, Object> one : list) {
            Map<String, Object> info = (Map<String, Object>) one.get("serviceInfo");
            String name = (String) info.get("name");
            List<Map<String, Object>> added = (List<Map<String, Object>>) one.get("serviceAddressList");
            Set<Client> notify;
            String message;
            synchronized (this) {
                Map<String, Object> entry = services.get(name);
                List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();
                if (null != entry) {
                    addresses.addAll((List<Map<String, Object>>) entry.get("serviceAddressList"));
                }
                for (Map<String, Object> address : added) {
                    for (Iterator<Map<String, Object>> it = addresses.iterator(); it.hasNext();) {
                        if (it.next().get("providerAddress").equals(address.get("providerAddress"))) {
                            it.remove();
                        }
                    }
                    address.put("region", region);
                    addresses.add(address);
                    events.add("register " + name + " " + address.get("providerAddress"));
                }
                entry = new LinkedHashMap<String, Object>();
                entry.put("serviceInfo", info);
                entry.put("serviceAddressList", addresses);
                services.put(name, entry);
                notify = subscribers.containsKey(name) ? new HashSet<Client>(subscribers.get(name)) : Collections.<Client>emptySet();
                message = toJson(entry);
            }
            for (Client client : notify) {
                client.send(10, message);
            }
        }
    }

    private synchronized List<Map<String, Object>> known(List<Map<String, Object>> names, Client subscriber) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> one : names) {
            String name = (String) one.get("name");
            if (null != subscriber) {
                if (!subscribers.containsKey(name)) {
                    subscribers.put(name, new HashSet<Client>());
                }
                subscribers.get(name).add(subscriber);
                events.add("subscribe " + name);
            }
            if (services.containsKey(name)) {
                found.add(services.get(name));
            }
        }
        return found;
    }

    private static String toJson(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One connected TSG client. */
    private class Client {
        private final Socket socket;
        private final Writer out;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(int msgType, String data) {
            Map<String, Object> head = new LinkedHashMap<String, Object>();
            head.put("msgType", msgType);
            head.put("sendTime", System.currentTimeMillis());
            head.put("sender", "tsg-stub");
            head.put("data", data);
            try {
                out.write(toJson(head) + "\n");
                out.flush();
            } catch (IOException e) {
                LOG.error("[tsg-stub] send {}", msgType, e);
            }
        }

        @SuppressWarnings("unchecked")
        void serve() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line; null != (line = in.readLine());) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    Map<String, Object> head = JSON.readValue(line, Map.class);
                    int type = ((Number) head.get("msgType")).intValue();
                    String data = (String) head.get("data");
                    LOG.info("[tsg-stub] received type {} data {}", type, data);
                    switch (type) {
                    case 1:
                        send(1, "Register Heartbeat Response");
                        break;
                    case 3:
                        register(JSON.readValue(data, List.class));
                        sendConcurrency();
                        break;
                    case 5:
                        send(6, toJson(known(JSON.readValue(data, List.class), this)));
                        break;
                    case 7:
                        send(8, toJson(known(JSON.readValue(data, List.class), null)));
                        break;
                    case 9:
                        events.add("client " + JSON.readValue(data, Map.class).get("serviceAddress"));
                        Map<String, Object> reply = new LinkedHashMap<String, Object>();
                        reply.put("region", region);
                        reply.put("vgroups", vgroups);
                        send(12, toJson(reply));
                        break;
                    default:
                        LOG.warn("[tsg-stub] message type {} not handled", type);
                    }
                }
            } catch (IOException e) {
                LOG.info("[tsg-stub] client gone: {}", e.toString());
            } finally {
                synchronized (TsgRegistryStub.this) {
                    for (Set<Client> set : subscribers.values()) {
                        set.remove(this);
                    }
                }
            }
        }

        private void sendConcurrency() {
            if (concurrency.isEmpty()) {
                return;
            }
            List<Map<String, Object>> limits = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, Integer> limit : concurrency.entrySet()) {
                Map<String, Object> bean = new LinkedHashMap<String, Object>();
                bean.put("serviceName", limit.getKey());
                bean.put("concurrenyOper", limit.getValue());
                limits.add(bean);
            }
            send(14, toJson(limits));
        }
    }
}

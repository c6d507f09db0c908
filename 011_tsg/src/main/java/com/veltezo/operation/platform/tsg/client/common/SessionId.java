package com.veltezo.operation.platform.tsg.client.common;

import java.util.UUID;

/**
 * The id of this client's session with the registry: its address and a random part.
 */
public class SessionId {
    private final String id;

    public SessionId(String ip, int port) {
        id = ip + ":" + port + "-" + UUID.randomUUID().toString();
    }

    @Override
    public String toString() {
        return id;
    }
}

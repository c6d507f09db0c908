/*
 * Transport-neutral view of one connection: its two endpoint addresses and a send call that
 * reports success as a boolean.
 */
package com.veltezo.operation.platform.tsg.client.connector;

import java.net.SocketAddress;

public interface Connection {
    /**
     * Get local address
     */
    public SocketAddress getLocalAddress();

    public SocketAddress getRemoteAddress();

    public boolean sendMsg(Object command);
}

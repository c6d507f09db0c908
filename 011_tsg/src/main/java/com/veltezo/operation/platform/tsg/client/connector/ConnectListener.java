/*
 * Callbacks for connection lifecycle events, errors and traffic; each receives a Connection for
 * the session, and the message callbacks also carry the message object.
 */
package com.veltezo.operation.platform.tsg.client.connector;

public interface ConnectListener {
    @SuppressWarnings("rawtypes")
    public void onConnectionCreated(Connection conn);

    public void onConnectionOpened(Connection conn);

    @SuppressWarnings("rawtypes")
    public void onConnectionClosed(Connection conn);

    public void onConnectionIdle(Connection conn);

    public void onExceptionCaught(Connection conn, Throwable t);

	void onMessageRecive(Connection connection, Object message);

	void onMessageSent(Connection connection, Object message);
}

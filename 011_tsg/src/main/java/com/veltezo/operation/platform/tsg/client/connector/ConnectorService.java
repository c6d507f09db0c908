/*
 * Lifecycle operations a connector exposes: init, connect and disConnect.
 */
package com.veltezo.operation.platform.tsg.client.connector;

public interface ConnectorService {
    public void init();

    public void connect();

    public void disConnect();
}

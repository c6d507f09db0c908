/*
 * Bridges MINA session events to a ConnectListener, one callback per event: created, opened, idle,
 * closed, exceptions and received messages.
 */
package com.veltezo.operation.platform.tsg.client.connector.mina;

import com.veltezo.operation.platform.tsg.client.connector.ConnectListener;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class MinaNotifyHandler extends IoHandlerAdapter {
    /**
     * Must be non-null; every callback dereferences it without a check.
     */
    private ConnectListener listener;

    public MinaNotifyHandler(ConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        // Each event wraps the session in a new MinaConnection, so wrappers for one session are
        // never the same object.
        listener.onConnectionOpened((new MinaConnection(session)));
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        listener.onExceptionCaught(new MinaConnection(session), cause);
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        // Under MinaConnector's codec, the message is one decoded String line.
        listener.onMessageRecive(new MinaConnection(session), message);

    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        listener.onConnectionClosed(new MinaConnection(session));
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        listener.onConnectionCreated(new MinaConnection(session));
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        // The idle status is dropped; the listener only learns that the session went idle.
        listener.onConnectionIdle(new MinaConnection(session));
    }
}

/*
 * Adapts a MINA IoSession to the Connection interface, tolerating a null session by returning null
 * addresses and false from sends.
 */
package com.veltezo.operation.platform.tsg.client.connector.mina;

import com.veltezo.operation.platform.tsg.client.connector.Connection;

import java.net.SocketAddress;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

public class MinaConnection implements Connection {
    /**
     * May be null; each method checks it before use.
     */
    IoSession session;

    public MinaConnection(IoSession session) {
        this.session = session;
    }

    @Override
    public SocketAddress getLocalAddress() {
        SocketAddress address = null;
        if (null != session) {
            address = this.session.getLocalAddress();
        }
        return address;
    }

    @Override
    public SocketAddress getRemoteAddress() {
        SocketAddress address = null;
        if (null != session) {
            address = this.session.getRemoteAddress();
        }
        return address;
    }

    @Override
    public boolean sendMsg(Object message) {
        boolean ret = false;
        // Messages must be Strings; any other type throws ClassCastException here, before the
        // session is checked.
        String msg = (String) message;
        if (null != session) {
            // One message is one line: inner line breaks become spaces, and the line codec ends
            // the line.
            msg = msg.replaceAll("\n", " ");
            WriteFuture future = session.write(msg);

            // Reads the future right after write returns without waiting, so true means the write
            // had already completed by then.
            if (future.isWritten()) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }
}

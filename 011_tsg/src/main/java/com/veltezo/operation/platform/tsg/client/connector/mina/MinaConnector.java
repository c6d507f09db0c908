/*
 * Keeps a client connected to a master or slave address over MINA, using newline-delimited UTF-8
 * text and periodic heartbeats. The constructor builds the filter chain, codec then keep-alive,
 * and routes session events through MinaNotifyHandler to the listener. connect queues reconnect on
 * a single thread, which tries the master, then each slave, backing off between rounds until the
 * connector is active or disposed. disConnect interrupts that thread, stops the shared
 * ServiceLocal, closes the stored session and disposes the connector.
 */
package com.veltezo.operation.platform.tsg.client.connector.mina;

import com.veltezo.operation.platform.tsg.base.core.utils.JsonUtil;
import com.veltezo.operation.platform.tsg.client.connector.ConnectListener;
import com.veltezo.operation.platform.tsg.client.connector.ConnectorService;
import com.veltezo.operation.platform.tsg.client.message.MessageType;
import com.veltezo.operation.platform.tsg.client.registry.support.RegistryAddress;
import com.veltezo.operation.platform.tsg.client.service.ServiceLocal;
import com.veltezo.operation.platform.tsg.common.MessageHead;
import com.veltezo.operation.platform.tsg.common.TSGProperties;

import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinaConnector implements ConnectorService {
	private static final Logger LOG = LoggerFactory.getLogger(MinaConnector.class);
	/**
	 * Seconds: a heartbeat request goes out after 15 s idle, and the session closes if no response
	 * arrives within 30 s.
	 */
	private static final int HEARTBEATRATE = 15;
	private static final int HEART_TIMEOUT = 30;
	private static final int IDELTIMEOUT = 30;
	ConnectListener listener;
	NioSocketConnector connector = new NioSocketConnector();
	IoSession session = null;
	RegistryAddress registerAddress;
	ExecutorService executorService = null;
	private long connectAwaitTimeout = 30L;
	/**
	 * Static, so every MinaConnector shares one ServiceLocal, and disConnect on any of them stops
	 * it.
	 */
	private static ServiceLocal sl = new ServiceLocal();

	public MinaConnector(final ConnectListener listener, RegistryAddress addresses, long connectAwaitTimeout) {
		this.connectAwaitTimeout = connectAwaitTimeout;
		this.listener = listener;
		this.registerAddress = addresses;
		// Milliseconds per attempt; the await in reconnect uses connectAwaitTimeout, which is in
		// seconds.
		connector.setConnectTimeoutMillis(500);
		connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, IDELTIMEOUT);
		KeepAliveFilter kaf = new KeepAliveFilter(new KeepAliveMessageFactory() {
			final String requestData = "Client Heartbeat Request";
			final String responseData = "Register Heartbeat Response";
			// Reused for every request; getRequest overwrites its type and data before
			// serialising.
			final MessageHead requestMsg = new MessageHead();

			final Logger log = LoggerFactory.getLogger(KeepAliveMessageFactory.class);

			@Override
			public Object getRequest(IoSession session) {
				requestMsg.setMsgType(MessageType.TSG_MESSAGETYPE_HEARTBEAT);
				requestMsg.setData(requestData);
				return JsonUtil.toString(requestMsg);
			}

			@Override
			public Object getResponse(IoSession session, Object request) {
				return null;
			}

			@Override
			public boolean isRequest(IoSession session, Object message) {
				// No incoming message counts as a heartbeat request, so this side never replies to
				// one.
				return false;
			}

			@Override
			public boolean isResponse(IoSession session, Object message) {
				boolean result = false;
				MessageHead msg = null;
				try {
					// Any exception while parsing or comparing, such as null data, is logged and
					// the message counts as no response.
					msg = JsonUtil.toBean(message, MessageHead.class);
					// A heartbeat reply from the registry is accepted.
					if (MessageType.TSG_MESSAGETYPE_HEARTBEAT == msg.getMsgType() && msg.getData().equals(responseData)) {
						result = true;
					}
				} catch (Exception e) {
					log.error("[KeepAliveMessageFactory][isResponse]message {},exception {}", message, e);
				}
				return result;
			}
		}, IdleStatus.BOTH_IDLE, KeepAliveRequestTimeoutHandler.CLOSE);
		// Passes idle events on to MinaNotifyHandler, so they reach onConnectionIdle.
		kaf.setForwardEvent(true);
		kaf.setRequestInterval(HEARTBEATRATE);
		kaf.setRequestTimeout(HEART_TIMEOUT);
		// Each outgoing string becomes one UTF-8 line and each incoming line becomes one String;
		// lines may be 1024 * 1024 * 50 = 52,428,800 long in either direction.
		TextLineCodecFactory lineCodec = new TextLineCodecFactory(Charset.forName("UTF-8"));

		// 设置解码的包大小，不过个数不设置默认为1024
		lineCodec.setDecoderMaxLineLength(1024 * 1024 * 50);
		// 设置编码的包大小，不过个数不设置默认为1024
		lineCodec.setEncoderMaxLineLength(1024 * 1024 * 50);
		// Codec first, so the keep-alive filter sees decoded strings inbound and its requests are
		// encoded outbound.
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(lineCodec));

		connector.getFilterChain().addLast("heart", kaf);

		IoHandler handler = new MinaNotifyHandler(listener);
		connector.setHandler(handler);

		// A single thread runs queued reconnects one at a time, never concurrently.
		executorService = Executors.newSingleThreadExecutor();
	}

	@Override
	public void init() {
	}

	@Override
	public void connect() {
		LOG.info("[MinaConnector][connect] enter");
		// Returns at once; after disConnect the executor rejects the task with
		// RejectedExecutionException.
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				// 异步重连。
				reconnect();
			}
		});
		LOG.info("[MinaConnector][connect] exit");
	}

	/**
	 * Each round tries the master RECONNECT_TIMES times, then every slave in list order as often,
	 * stopping once connector.isActive is true after an attempt.
	 */
	public void reconnect() {
		try {
			SocketAddress connectionMasterAddress = registerAddress.getMasterAddress();
			SocketAddress connectionSlaveAddress = null;
			List<SocketAddress> connectionSlaveAddressList = registerAddress.getSlaveAddressList();
			ConnectFuture future = null;
			boolean continueConnectFlag = true;
			//等待注销
			if (connector.isDisposing() || connector.isDisposed()) {
				continueConnectFlag = false;
				LOG.info("[MinaConnector][reconnect] close connector");
			} else {
				LOG.info("[MinaConnector][reconnect] connecting...");
			}
			int loop = 0;
			while (continueConnectFlag) {
				if (connector.isDisposing() || connector.isDisposed()) {
					LOG.info("[MinaConnector][reconnect] close connector");
					return;
				}
				for (int i = 0; i < TSGProperties.RECONNECT_TIMES; i++) {
					try {
						future = connector.connect(connectionMasterAddress);
						future.awaitUninterruptibly(connectAwaitTimeout, TimeUnit.SECONDS);
						if (connector.isActive()) {
							continueConnectFlag = false;
							break;
						}
					} catch (Exception e) {
						LOG.error("[MinaConnector][reconnect]Connect master ", e);
					}
				}
				if (continueConnectFlag) {// 重连失败或者连接超时
					for (int i = 0; (null != connectionSlaveAddressList)
							&& (i < connectionSlaveAddressList.size());i++) {
						connectionSlaveAddress = connectionSlaveAddressList.get(i);
						for (int n = 0; n < TSGProperties.RECONNECT_TIMES; n++) {
							try {
								future = connector.connect(connectionSlaveAddress);
								future.awaitUninterruptibly(connectAwaitTimeout, TimeUnit.SECONDS);
								if (connector.isActive()) {
									continueConnectFlag = false;
									break;
								}
							} catch (Exception e) {
								LOG.error("[MinaConnector][reconnect] connect slave", e);
							}
						}
						if (!continueConnectFlag) {
							break;
						}
					}
				}
				if (continueConnectFlag) {
					LOG.info("[MinaConnector][reconnect]loop = {} ", loop);
					try {
						if (loop == 0) {
							// Called only after the first failed round.
							sl.getServiceTreeLocal();
						}
						// Backoff doubles: loop 0 sleeps 1000 ms and loop 3 sleeps 8000 ms; loop
						// stops growing at 5, capping waits at 32000 ms.
						Thread.sleep((1 << loop) * 1000);
					} catch (InterruptedException e) {
						// shutdownNow from disConnect: stop reconnecting.
						return;
					} catch (Exception e) {
						LOG.error("[MinaConnector][reconnect]loop = {},", loop, e);
					}
					if (5 > loop) {
						loop++;
					}
				} else {
					break;
				}
			}

			// The session comes from the last attempted future, which is the one that succeeded;
			// there is none when the connector was already being disposed.
			if (null != future) {
				session = future.getSession();
			}
		} catch (Exception e) {
			LOG.error("[MinaConnector][reconnect]", e);
		}
	}

	@Override
	public void disConnect() {
		// Interrupts a running reconnect; one in its backoff sleep returns at once.
		executorService.shutdownNow();
		if (null != sl) {
			sl.stop();
		}
		try {
			if (null != this.session) {
				// close(true) closes at once without flushing queued writes.
				this.session.close(true);
			}
			LOG.info("[MinaConnector][disConnect]");
			// Once disposed, reconnect returns at its next round check; exceptions here are
			// swallowed.
			connector.dispose();
		} catch (Exception ignore) {
		}
	}
}

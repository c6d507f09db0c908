/*
 * Collects service-call monitoring records from any thread into a static blocking queue and
 * forwards them in batches, as one JSON list, through an AMQSender on a single background thread.
 * init picks or builds the sender and starts run on a one-thread executor. run moves records into
 * a shared list and calls send when the list reaches 100 entries or when a poll times out with
 * nothing queued. stop clears the loop flag and interrupts the worker.
 */
package com.veltezo.operation.platform.tsg.monitor;

import com.veltezo.operation.platform.tsg.base.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.connection.SingleConnectionFactory;

/**
 * 发送调用监控信息到activemq
 */
public class Monitor implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(Monitor.class);

	/**
	 * An unbounded LinkedBlockingQueue, so offer only fails at Integer.MAX_VALUE entries; being
	 * static, every Monitor instance drains the same queue.
	 */
	private static BlockingQueue<ServiceMonitorMsg> queue = new LinkedBlockingQueue<ServiceMonitorMsg>();

	/**
	 * Batch buffer, filled and cleared by the worker through run and send; static, so it is shared
	 * by all instances.
	 */
	private static List<ServiceMonitorMsg> list = new ArrayList<ServiceMonitorMsg>();

	/** 队列消息读取等待时间 */
	protected long timeout = 10 * 1000;

	private AMQSender amqSender;// 消息发送队列

	/** true when init built the sender, whose cached broker connection stop then closes */
	private boolean defaultSender = false;

	/**
	 * stop sets this false and nothing here resets it, so a Monitor started after any stop leaves
	 * its loop at once.
	 */
	private static boolean runnable = true;

	private ExecutorService executorService;

	private String brokerURL;

	private String queueName;

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public AMQSender getAmqSender() {
		return amqSender;
	}

	public void setAmqSender(AMQSender amqSender) {
		this.amqSender = amqSender;
	}

	public String getBrokerURL() {
		return brokerURL;
	}

	public void setBrokerURL(String brokerURL) {
		this.brokerURL = brokerURL;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	/**
	 * 向队列中发送监控消息
	 * 
	 * @param msg
	 *            监控信息
	 */
	public static void addServiceMonitorMsg(ServiceMonitorMsg msg) {
		// 复制一份消息再放入队列
		ServiceMonitorMsg message = new ServiceMonitorMsg();
		// A null msg throws NullPointerException here, before anything is queued.
		message.setAgent(msg.getAgent());
		message.setSrcServiceName(msg.getSrcServiceName());
		message.setSuccess(msg.getSuccess());
		message.setConsumerIp(msg.getConsumerIp());
		message.setConsumerPort(msg.getConsumerPort());
		message.setMsgType(msg.getMsgType());
		message.setServiceIp(msg.getServiceIp());
		message.setServiceMap(msg.getServiceMap());
		message.setServiceName(msg.getServiceName());
		message.setServicePort(msg.getServicePort());
		message.setStartTime(msg.getStartTime());
		message.setTimeTakes(msg.getTimeTakes());
		message.setUUID(msg.getUUID());

		log.debug("[Monitor][addServiceMonitorMsg]add ");
		// offer never blocks; a refused record is only logged at debug level and dropped.
		if (!queue.offer(message)) {
			log.debug("[Monitor][addServiceMonitorMsg] message add false");
		}
	}

	/**
	 * The finally clears the list even when sending fails or the sender is null, so such a batch
	 * is dropped rather than retried.
	 */
	private void send() {
		try {
			if (null != amqSender){  
				if(!list.isEmpty()){
					amqSender.send(JsonUtil.toString(list));
					log.debug("[Monitor][send] Message is {}", JsonUtil.toString(list));
				}
			} else
				log.error("[Monitor][send] amqSender = null");

		} catch (Exception e) {
			log.error("[Monitor][send] ", e);
		}finally{
			list.clear();
		}
		

	}

	@Override
	public void run() {
		ServiceMonitorMsg sm = null;
		try {
			
			while (runnable) {
				// Waits up to timeout ms, 10,000 by default, for a first record; the inner loop
				// then takes only what is already queued, without waiting.
				sm = queue.poll(timeout, TimeUnit.MILLISECONDS);
				if (null != sm) {
					list.add(sm);
					// Example: with 250 records queued, batches go out at 100 and 200; the
					// remaining 50 stay in the list until it reaches 100 or a poll times out
					// empty.
					do {
						sm = queue.poll();
						if (null != sm) {
							list.add(sm);
						}
						//在客户端缓存消息，向上层发送。阈值 = 100 
						if (list.size() >= 100) {
							send();
						}
					} while (null != sm);
				} else {
					// Only an idle timeout flushes a partial batch; send skips an empty list.
					send();
				}
			}
		} catch (InterruptedException e) {
			// stop's shutdownNow interrupts the blocked poll and lands here, ending the loop;
			// records still in the list or queue are not sent.
			log.error("[Monitor][run] Interrupted: ", e);
		}
		
		try{
		 Thread.sleep(10);
		}catch(Exception e){
			log.error("[Monitor][run] ", e);
		}

	}

	/**
	 * Runs after injection, so an amqSender, or both brokerURL and queueName, must be set by then;
	 * with neither, the worker still starts and every batch is logged as an error and dropped.
	 */
	@PostConstruct
	public void init() {
        log.info("[Monitor][init] start...");
		if (null == amqSender) {
			if (null != brokerURL && null != queueName) {
				amqSender = AMQSender.getDefaultAMQSender(brokerURL, queueName);
				defaultSender = true;
			} else
				log.error("[Monitor][init]brokerURL=null or queueName=null");
		} else {
			log.debug("[Monitor][init] amqSender ok");
		}
		executorService = Executors.newSingleThreadExecutor();
		executorService.submit(this);
		// shutdown only refuses new tasks; the submitted run keeps going until runnable turns
		// false or it is interrupted.
		executorService.shutdown();
        log.info("[Monitor][init] end");
	}

	public void stop() {
		runnable = false;
		if (null != executorService){       
            executorService.shutdownNow();
		}
		// getDefaultAMQSender installs a CachingConnectionFactory, a SingleConnectionFactory
		// subclass, so the cast holds; an injected sender's factory is left to its owner.
		if (defaultSender) {
			((SingleConnectionFactory) amqSender.getJmsTemplate().getConnectionFactory()).destroy();
		}
	}

}

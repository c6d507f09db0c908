package com.veltezo.operation.platform.llt.executor.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 任务线程池: one pool for the whole application. A job is fed back as RUNNING before it runs
 * (TaskPoolProxy) and as ERROR when the pool is full (TaskRejectedHandler).
 */
public class TaskExecutor {
	/** threads that run jobs */
	public static final int POOL_SIZE = 10;
	/** jobs that may wait for a thread */
	public static final int QUEUE_SIZE = 50;

	private static TaskExecutor instance;

	private final TaskPoolProxy pool = new TaskPoolProxy(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(QUEUE_SIZE), Executors.defaultThreadFactory(), new TaskRejectedHandler());

	private TaskExecutor() {
	}

	public static synchronized TaskExecutor init() {
		if (null == instance) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}
}

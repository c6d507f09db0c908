/*
 * Extends the standard thread pool so that each TaskThread reports a RUNNING status to its own
 * feedback URL just before a worker starts it. Queuing, sizing and rejection behave exactly as
 * ThreadPoolExecutor does with the given arguments.
 */
package com.veltezo.operation.platform.llt.executor.thread;

import com.veltezo.operation.platform.llt.client.LltClient;
import com.veltezo.operation.platform.llt.executor.data.result.ExcutionResponseVo;
import com.veltezo.operation.platform.llt.util.constants.ExecStatus;
import com.veltezo.operation.platform.llt.util.file.IOUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: TaskPoolProxy 
 * @Description: 线程池代理类 
 *
 */
public class TaskPoolProxy extends ThreadPoolExecutor{
	
	private static final Logger log = LoggerFactory.getLogger(TaskPoolProxy.class);
	
	/**
	 * 自定义线程池
	 */
	public TaskPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
	}
	
	/**
	 * 任务执行前反馈运行状态
	 */
	protected void beforeExecute(Thread t, Runnable r) {
		// Declared outside the try so that the catch block can still log the task's ids.
		TaskThread thread = null;
		try {
			// Other Runnable types send no report, but they still run normally.
			if (!(r instanceof TaskThread)) return;
			thread = (TaskThread)r;
			
			StringBuffer sbf = new StringBuffer();
			sbf.append("【llt-clent】  任务开始执行...").append(IOUtil.LINE_SEPARATOR);
			
			ExcutionResponseVo info = new ExcutionResponseVo();
			info.setMsg(sbf.toString());
			info.setExecId(thread.getData().getExecId());
			info.setUuid(thread.getData().getUuid());
			info.setExecStatus(ExecStatus.RUNNING.getName());
			info.setSuccess(true);
			
			LltClient.updateTaskExcutionInfo(thread.getFeedBackUrl(), info);
		} catch (Exception e) {
			// Errors are only logged. If beforeExecute threw, the pool would skip the task and
			// discard the worker, so a failed status report must not stop the task. The nested
			// checks fall back to empty strings when the task or its data is null.
			log.error("【llt-clent】  EXECID:{},UUID:{} 反馈任务执行前信息失败！{}", (thread != null ? (thread.getData() != null ? thread.getData().getExecId() : "") : ""), (thread != null ? (thread.getData() != null ? thread.getData().getUuid() : "") : ""), e.getMessage());
		}
	}
}

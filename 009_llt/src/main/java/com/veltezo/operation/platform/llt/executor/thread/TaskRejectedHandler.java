/*
 * Rejection policy that does not throw. Instead it tells the task's feedback URL that the pool was
 * full and the task was dropped, marking the task ERROR and unsuccessful.
 */
package com.veltezo.operation.platform.llt.executor.thread;

import com.veltezo.operation.platform.llt.client.LltClient;
import com.veltezo.operation.platform.llt.executor.data.result.ExcutionResponseVo;
import com.veltezo.operation.platform.llt.util.constants.ExecStatus;
import com.veltezo.operation.platform.llt.util.file.IOUtil;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: TaskRejectedHandler 
 * @Description: 拒绝策略定制 
 *
 */
public class TaskRejectedHandler implements RejectedExecutionHandler {
	
	private static final Logger log = LoggerFactory.getLogger(TaskRejectedHandler.class);

	/**
	 * The pool calls this when it can neither start nor queue r. Returning normally means the
	 * submitter's execute() returns without an exception, and the task never runs.
	 */
	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		TaskThread thread = null;
		try {
			// Only a TaskThread carries the ids and URL needed for a report, so any other rejected
			// Runnable is dropped silently.
			if (!(r instanceof TaskThread)) return;
			thread = (TaskThread)r;
			
			StringBuffer sbf = new StringBuffer();
			sbf.append("【llt-clent】 线程池已满！任务序列号:")
			   .append(thread.getData().getExecId())
			   .append(",执行编号:")
			   .append(thread.getData().getUuid())
			   .append(" 任务被丢弃！")
			   .append(IOUtil.LINE_SEPARATOR);
			
			ExcutionResponseVo info = new ExcutionResponseVo();
			info.setMsg(sbf.toString());
			info.setExecId(thread.getData().getExecId());
			info.setUuid(thread.getData().getUuid());
			info.setExecStatus(ExecStatus.ERROR.getName());
			info.setSuccess(false);
			
			LltClient.updateTaskExcutionInfo(thread.getFeedBackUrl(), info);
		} catch (Exception e) {
			// A failed report is logged, not rethrown, so the submitting thread still sees no
			// exception.
			log.error("【llt-clent】  EXECID:{},UUID:{} 任务池满反馈失败！{}",(thread != null ? (thread.getData() != null ? thread.getData().getExecId() : "") : ""), (thread != null ? (thread.getData() != null ? thread.getData().getUuid() : "") : ""), e.getMessage());
		}
	}
}

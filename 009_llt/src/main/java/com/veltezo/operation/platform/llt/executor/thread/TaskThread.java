/*
 * Runs one job from a data packet on a pool worker, then reports how it ended. The job's type and
 * method strings select a handler through TaskHanderFactory, and that handler receives the whole
 * packet. Any exception becomes a failure message. Jobs marked unConcurrent then update their node
 * status through taskStatusFeedBackUrl, and all other jobs post an execution result to
 * feedBackUrl. TaskPoolProxy reads getData and getFeedBackUrl before run to report RUNNING, so
 * both should be set before the task is submitted.
 */
package com.veltezo.operation.platform.llt.executor.thread;

import com.veltezo.operation.platform.base.text.StringUtils;
import com.veltezo.operation.platform.llt.client.LltClient;
import com.veltezo.operation.platform.llt.executor.data.packet.TaskDataPacketVo;
import com.veltezo.operation.platform.llt.executor.data.result.ExcutionResponseVo;
import com.veltezo.operation.platform.llt.executor.handler.ITaskHander;
import com.veltezo.operation.platform.llt.executor.handler.TaskHanderFactory;
import com.veltezo.operation.platform.llt.executor.node.ExecutorNodeUpdateDataVo;
import com.veltezo.operation.platform.llt.util.constants.ExecStatus;
import com.veltezo.operation.platform.llt.util.constants.JobType;
import com.veltezo.operation.platform.llt.util.constants.Method;
import com.veltezo.operation.platform.llt.util.constants.RunMode;
import com.veltezo.operation.platform.llt.util.constants.RunStatus;
import com.veltezo.operation.platform.llt.util.file.IOUtil;
import com.veltezo.operation.platform.llt.util.jackjson.JackJsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * @ClassName: TaskThread 
 * @Description: 单个任务线程类
 *
 */
public class TaskThread extends Thread{
	
	private static final Logger log = LoggerFactory.getLogger(TaskThread.class);
	
	/** 相关数据信息*/
	private TaskDataPacketVo data;
	
	/** 任务回调信息接口 */
	private String feedBackUrl = null;
	
	/** 中间件反馈接口 */
	private String taskStatusFeedBackUrl = null;
	
	/**
	 * The packet and both URLs are stored as given; run() is where they are checked.
	 */
	public TaskThread(TaskDataPacketVo data, String feedBackUrl, String taskStatusFeedBackUrl) {
		this.data = data;
		this.feedBackUrl = feedBackUrl;
		this.taskStatusFeedBackUrl = taskStatusFeedBackUrl;
	}

	/**
	 * 执行方法
	 */
	public void run() {
		// Builds the message sent back with the result. It ends either with the failure text plus
		// the exception message or with a success line.
		StringBuffer sbf = new StringBuffer();
		boolean success = true;
		
		try {
			if (data == null) {
				throw new Exception("参数不能为空！" + IOUtil.LINE_SEPARATOR);
			}
			
			// valueOf throws IllegalArgumentException for an unknown name, and
			// NullPointerException for a null jobType or method. Both cases land in the catch
			// below as a failure.
			ITaskHander hander = TaskHanderFactory.getBean(JobType.valueOf(data.getJobType()), Method.valueOf(data.getMethod()));
			// When no handler exists, the method returns here, before the feedback step, so no end
			// result is reported for the job.
			if (hander == null) return;
			
			log.info("【llt-clent】  任务开始执行... 参数:{}",JackJsonUtil.toJsonSingle(this.getData()));
			
		    hander.exec(data);
		} catch (Exception e) {
			sbf.append("【llt-clent】  任务执行失败 ！").append(IOUtil.LINE_SEPARATOR).append(e.getMessage());
			success = false;
		}
		// Success only means that no exception escaped the handler.
		if (success) sbf.append("【llt-clent】  任务执行成功...").append(IOUtil.LINE_SEPARATOR);

		log.info("【llt-clent】  任务执行结束...");
		try {
			// The feedback URL must be non-blank even for unConcurrent jobs, although those report
			// through taskStatusFeedBackUrl.
			if (StringUtils.isEmpty(feedBackUrl) || StringUtils.isBlank(feedBackUrl)) {
				throw new Exception("任务回调接口不能为空！" + IOUtil.LINE_SEPARATOR);
			}
			// For example, a failed unConcurrent job sends node status ERROR to the status URL. A
			// failed ordinary job instead sends exec status ERROR with success false to
			// feedBackUrl.
			if (data.isUnConcurrent()) {
				updateTaskStatus(data.getJobGroup(), data.getJobName(), sbf.toString(), data.getRunMode(), data.getUuid(), success);
			} else {
				taskExecResponse(data.getExecId(), data.getUuid(), feedBackUrl, success, sbf.toString());
			}
		} catch (Exception e) {
			// Reporting failures are only logged; nothing is retried, and the job's own outcome is
			// already final.
			log.error("【llt-clent】  任务号：{} 反馈任务执行信息失败！详细错误：{}", (data != null ? data.getExecId() : ""), e.getMessage());
		}
	}
	
	/**
	 * @param execId 任务执行id
	 * @param uuid 唯一码
	 * @param feedBackUrl 回调地址
	 * @throws Exception
	 */
	public void taskExecResponse(long execId, String uuid, String feedBackUrl, boolean success, String retInfo) throws Exception{
		// Maps the boolean to NORMAL or ERROR. msg carries the text built in run().
		ExcutionResponseVo info = new ExcutionResponseVo();
		info.setMsg(retInfo);
		info.setExecId(execId);
		info.setUuid(uuid);
		info.setExecStatus(success ? ExecStatus.NORMAL.getName() : ExecStatus.ERROR.getName());
		info.setSuccess(success);
		
		LltClient.updateTaskExcutionInfo(feedBackUrl, info);
	}
	
	public void updateTaskStatus(String group, String name, String content, RunMode runMode, String uuid, boolean success) throws Exception{
		// A finished job puts the node in STOP and a failed one in ERROR. The run mode and uuid
		// are copied from the packet's fields.
		ExecutorNodeUpdateDataVo updateNode = new ExecutorNodeUpdateDataVo();
		updateNode.setGroup(group);
		updateNode.setName(name);
		updateNode.setMsg(content);
		updateNode.setRunMode(runMode);
		updateNode.setStatus(success ? RunStatus.STOP : RunStatus.ERROR);
		updateNode.setUuid(uuid);
		updateNode.setIp(null);
		
		LltClient.updateTaskStatus(taskStatusFeedBackUrl, updateNode);
	}
	
	/**
	 * @return data : return the property data.
	 */
	public TaskDataPacketVo getData() {
		return data;
	}

	/**
	 * @param data : set the property data.
	 */
	public void setData(TaskDataPacketVo data) {
		this.data = data;
	}

	/**
	 * @return feedBackUrl : return the property feedBackUrl.
	 */
	public String getFeedBackUrl() {
		return feedBackUrl;
	}

	/**
	 * @param feedBackUrl : set the property feedBackUrl.
	 */
	public void setFeedBackUrl(String feedBackUrl) {
		this.feedBackUrl = feedBackUrl;
	}

	/**
	 * @return taskStatusFeedBackUrl : return the property taskStatusFeedBackUrl.
	 */
	public String getTaskStatusFeedBackUrl() {
		return taskStatusFeedBackUrl;
	}

	/**
	 * @param taskStatusFeedBackUrl : set the property taskStatusFeedBackUrl.
	 */
	public void setTaskStatusFeedBackUrl(String taskStatusFeedBackUrl) {
		this.taskStatusFeedBackUrl = taskStatusFeedBackUrl;
	}
}

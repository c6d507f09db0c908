/*
 * Top-level packet parsed from a job request: the job to run plus two feedback URLs, which default
 * to empty text rather than null. BaseProxy rejects a packet whose job is null.
 */
package com.veltezo.operation.platform.llt.executor.data.packet;

/**
 * 数据包解析数据VO对象
 * */
public class DataPacketVo {
	
	public String feedBackUrl = "";
	public String taskStatusFeedBackUrl = "";
	public TaskDataPacketVo job;
	

	public TaskDataPacketVo getJob() {
		return job;
	}

	public void setJob(TaskDataPacketVo job) {
		this.job = job;
	}

	public String getFeedBackUrl() {
		return feedBackUrl;
	}

	public void setFeedBackUrl(String feedBackUrl) {
		this.feedBackUrl = feedBackUrl;
	}

	public String getTaskStatusFeedBackUrl() {
		return taskStatusFeedBackUrl;
	}

	public void setTaskStatusFeedBackUrl(String taskStatusFeedBackUrl) {
		this.taskStatusFeedBackUrl = taskStatusFeedBackUrl;
	}

	
}

package com.veltezo.operation.platform.llt.executor.data.packet;

/**
 * 任务标识
 */
public class JobIdentificationVo {
	private String jobGroup;

	private String jobName;

	public String getJobGroup() {
		return jobGroup;
	}

	public void setJobGroup(String jobGroup) {
		this.jobGroup = jobGroup;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
}

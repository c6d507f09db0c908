package com.veltezo.operation.platform.llt.executor.data.result;

import com.veltezo.operation.platform.llt.executor.data.packet.TaskDataPacketVo;

/**
 * 任务已接收: 任务与接收它的执行器
 */
public class ExcutionInfoVo {
	private TaskDataPacketVo job;

	private String ip;

	private int port;

	private String domain;

	public ExcutionInfoVo(TaskDataPacketVo job, String ip, int port, String domain) {
		this.job = job;
		this.ip = ip;
		this.port = port;
		this.domain = domain;
	}

	public TaskDataPacketVo getJob() {
		return job;
	}

	public void setJob(TaskDataPacketVo job) {
		this.job = job;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}

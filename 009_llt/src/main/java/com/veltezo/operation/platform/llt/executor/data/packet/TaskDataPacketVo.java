/*
 * Job payload carried in a data packet: identifiers, integer codes for job type and method, the
 * raw data object, a run mode and an optional timeout. The data object is left untyped, so a
 * handler can turn it back into JSON and parse it into its own parameter type. The run mode is
 * read and written through custom Jackson 1 (codehaus) converters and defaults to EPHEMERAL.
 */
package com.veltezo.operation.platform.llt.executor.data.packet;

import com.veltezo.operation.platform.llt.util.constants.RunMode;
import com.veltezo.operation.platform.llt.util.jackjson.deserialize.JackJsonRunModeParse;
import com.veltezo.operation.platform.llt.util.jackjson.serialize.JackJsonRunModeFormat;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 任务数据包
 * */
public class TaskDataPacketVo extends JobIdentificationVo{
	
	private long execId;
	private String uuid;
	private Integer jobType;
	/**
	 * AbstractTaskHander passes this code to Method.valueOf to choose how the data is parsed.
	 */
	private Integer method;
	private boolean unConcurrent = false;//默认不开启。任务之间不相互排他
	
	private Object data;//数据包
	
	@JsonDeserialize(using=JackJsonRunModeParse.class)
	@JsonSerialize(using=JackJsonRunModeFormat.class)
	private RunMode runMode = RunMode.EPHEMERAL;
	
	/**
	 * Boxed, so it stays null when the packet carries no timeout, which is not the same as zero.
	 */
	private Long timeout;//任务超时
	
	public Integer getJobType() {
		return jobType;
	}

	public void setJobType(Integer jobType) {
		this.jobType = jobType;
	}

	public Integer getMethod() {
		return method;
	}

	public void setMethod(Integer method) {
		this.method = method;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public long getExecId() {
		return execId;
	}

	public void setExecId(long execId) {
		this.execId = execId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isUnConcurrent() {
		return unConcurrent;
	}

	public void setUnConcurrent(boolean unConcurrent) {
		this.unConcurrent = unConcurrent;
	}

	public RunMode getRunMode() {
		return runMode;
	}

	public void setRunMode(RunMode runMode) {
		this.runMode = runMode;
	}

	public Long getTimeout() {
		return timeout;
	}

	public void setTimeout(Long timeout) {
		this.timeout = timeout;
	}
}

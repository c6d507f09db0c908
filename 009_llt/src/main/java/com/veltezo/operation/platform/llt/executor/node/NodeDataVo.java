package com.veltezo.operation.platform.llt.executor.node;

import com.veltezo.operation.platform.llt.util.constants.RunStatus;
import com.veltezo.operation.platform.llt.util.jackjson.deserialize.JackJsonRunStatusNameParse;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * 执行节点
 */
public class NodeDataVo {
	private String group;

	private String name;

	@JsonDeserialize(using = JackJsonRunStatusNameParse.class)
	private RunStatus status;

	private String uuid;

	private String ip;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RunStatus getStatus() {
		return status;
	}

	public void setStatus(RunStatus status) {
		this.status = status;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}

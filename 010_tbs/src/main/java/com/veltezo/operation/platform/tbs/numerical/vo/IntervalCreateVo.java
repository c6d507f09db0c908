/*
 * Holds the inputs for creating an interval: a group, an integer type and a Long count, each read
 * and set through plain getters and setters. When Jackson 1.x writes this object, the group is
 * sent as its integer code rather than its name.
 */
package com.veltezo.operation.platform.tbs.numerical.vo;

import com.veltezo.operation.platform.tbs.util.constants.IntervalGroup;
import com.veltezo.operation.platform.tbs.util.jackjson.serialize.JackJsonIntervalGroupFormat;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class IntervalCreateVo {

	
	
	@JsonSerialize(using = JackJsonIntervalGroupFormat.class)
	private IntervalGroup intervalGroup;
	
	private Integer intervalType;
	
	private Long num;

	public IntervalGroup getIntervalGroup() {
		return intervalGroup;
	}

	public void setIntervalGroup(IntervalGroup intervalGroup) {
		this.intervalGroup = intervalGroup;
	}

	public Integer getIntervalType() {
		return intervalType;
	}

	public void setIntervalType(Integer intervalType) {
		this.intervalType = intervalType;
	}

	public Long getNum() {
		return num;
	}

	public void setNum(Long num) {
		this.num = num;
	}
	
	
}

/*
 * Carries the filters for querying intervals: a group, an integer type and a delete flag, each
 * read and set through plain getters and setters. In Jackson 1.x output the group is rendered as
 * its integer code.
 */
package com.veltezo.operation.platform.tbs.numerical.vo;

import com.veltezo.operation.platform.tbs.util.constants.IntervalGroup;
import com.veltezo.operation.platform.tbs.util.jackjson.serialize.JackJsonIntervalGroupFormat;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class IntervalQueryVo {
	
	/**
	 * For example, PRODUCT is written as 1 and ORDER as 2.
	 */
	@JsonSerialize(using = JackJsonIntervalGroupFormat.class)
	private IntervalGroup intervalGroup;
	
	private Integer intervalType;
	
	private Integer delFlag;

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

	public Integer getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(Integer delFlag) {
		this.delFlag = delFlag;
	}

	
}

/*
 * Holds one numbering interval as a plain bean of nullable wrappers: its number range, the cordon
 * that goes with it, the group and type codes with a readable description, and a delete flag, each
 * read and set through its accessor pair.
 */
package com.veltezo.operation.platform.tbs.numerical.vo;

/**
 * 编号区间
 */
public class IntervalVo {
	private Integer id;

	/**
	 * Lower bound of the range; the first ORDER interval in the test runs from min 1 to max 20.
	 */
	private Long min;

	private Long max;

	/**
	 * The test expects 5 here for intervals from the TBS interval stub built with cordon 5.
	 */
	private Long cordon;

	private Integer groupType;

	private Integer type;

	private String typeDesc;

	private Integer delFlag;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getMin() {
		return min;
	}

	public void setMin(Long min) {
		this.min = min;
	}

	public Long getMax() {
		return max;
	}

	public void setMax(Long max) {
		this.max = max;
	}

	public Long getCordon() {
		return cordon;
	}

	public void setCordon(Long cordon) {
		this.cordon = cordon;
	}

	public Integer getGroupType() {
		return groupType;
	}

	public void setGroupType(Integer groupType) {
		this.groupType = groupType;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTypeDesc() {
		return typeDesc;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public Integer getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(Integer delFlag) {
		this.delFlag = delFlag;
	}
}

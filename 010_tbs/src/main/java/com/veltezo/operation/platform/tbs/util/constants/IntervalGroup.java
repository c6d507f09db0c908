/*
 * Pairs each interval group with an integer code and a description, and looks up constants by name
 * or by code.
 */
package com.veltezo.operation.platform.tbs.util.constants;

/**
 * 区间汇总
 */
public enum IntervalGroup {
	UN_KNOW(0,"未知编号"),
	PRODUCT(1,"产品编号组"),
	ORDER(2,"订单编号组");
	
	private IntervalGroup(int value,String desc){
		this.value = value;
		this.desc = desc;
	}
	/**
	 * Compares against the exact constant name, so "order" or null yields UN_KNOW.
	 */
	public static IntervalGroup nameOf(String name){
		for(IntervalGroup rt:IntervalGroup.values()){
			if(rt.name().equals(name)){
				return rt;
			}
		}
		return UN_KNOW;
	}
	
	/**
	 * Unlike the built-in valueOf(String), an unmatched code such as 5 returns UN_KNOW instead of
	 * throwing.
	 */
	public static IntervalGroup valueOf(int value){
		for(IntervalGroup rt:IntervalGroup.values()){
			if(rt.value == value){
				return rt;
			}
		}
		return UN_KNOW;
	}
	
	private int value;
	private String desc;
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	
}

/*
 * A plain bean for one parameter of a described function: its name, type and description, each
 * null until set.
 */
package com.veltezo.operation.platform.hogwarts.api;

public class Parameter {
	private String name;

	private String type;

	private String desc;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}

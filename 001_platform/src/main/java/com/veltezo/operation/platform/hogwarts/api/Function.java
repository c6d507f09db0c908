/*
 * A plain bean for one described function: a description, method, mapping, name, example, a list
 * of Parameter entries and one Return. It only holds values, and nothing here checks or derives
 * them, so each field stays null until set.
 */
package com.veltezo.operation.platform.hogwarts.api;

import java.util.List;

public class Function {
	private String desc;

	private String method;

	private String mapping;

	private String name;

	private String example;

	private List<Parameter> params;

	/**
	 * Named returns because return is a Java keyword; Jackson's default bean mapping takes the
	 * JSON name from getReturns.
	 */
	private Return returns;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMapping() {
		return mapping;
	}

	public void setMapping(String mapping) {
		this.mapping = mapping;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExample() {
		return example;
	}

	public void setExample(String example) {
		this.example = example;
	}

	public List<Parameter> getParams() {
		return params;
	}

	public void setParams(List<Parameter> params) {
		this.params = params;
	}

	public Return getReturns() {
		return returns;
	}

	public void setReturns(Return returns) {
		this.returns = returns;
	}
}

/*
 * A plain bean describing one API class: its class name, author, version, description and a list
 * of Function entries. The setters store values as given with no checks, so each field stays null
 * until set.
 */
package com.veltezo.operation.platform.hogwarts.api;

import java.util.List;

public class ApiInfo {
	private String clazz;

	private String author;

	private String version;

	private String desc;

	/**
	 * Holds the caller's list itself rather than a copy, so later changes to that list show here.
	 */
	private List<Function> func;

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<Function> getFunc() {
		return func;
	}

	public void setFunc(List<Function> func) {
		this.func = func;
	}
}

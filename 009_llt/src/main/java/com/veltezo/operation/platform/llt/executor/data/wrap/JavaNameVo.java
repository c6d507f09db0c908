package com.veltezo.operation.platform.llt.executor.data.wrap;

/**
 * 类名与Spring bean名
 */
public class JavaNameVo {
	private String className;

	private String beanName;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
}

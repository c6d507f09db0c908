package com.veltezo.operation.platform.llt.executor.data;

/**
 * JavaBean任务参数
 */
public class JavaBeanTemplateVo {
	private String className;

	private String method;

	private boolean hasParam;

	private String param;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public boolean isHasParam() {
		return hasParam;
	}

	public void setHasParam(boolean hasParam) {
		this.hasParam = hasParam;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
}

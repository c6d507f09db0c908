package com.veltezo.operation.platform.tbs.numerical.component;

/**
 * 编号管理提供组件接口
 */
public interface INumericalComponent {
	
}

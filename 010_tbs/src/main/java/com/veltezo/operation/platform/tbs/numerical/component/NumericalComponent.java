package com.veltezo.operation.platform.tbs.numerical.component;

import org.springframework.stereotype.Service;

/**
 * 编号管理提供组件
 */
@Service
public class NumericalComponent {
	
	
}

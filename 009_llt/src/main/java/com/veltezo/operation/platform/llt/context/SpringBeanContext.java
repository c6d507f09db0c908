/*
 * Keeps the Spring application context in a static field once the container creates this
 * component, so code that Spring does not manage can look up beans.
 */
package com.veltezo.operation.platform.llt.context;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class SpringBeanContext implements ApplicationContextAware {
	
	private static ApplicationContext context = null;
	
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}
	
	/**
	 * Returns null until Spring has called setApplicationContext.
	 */
	public static ApplicationContext getContext() {
		return context;
	}
}

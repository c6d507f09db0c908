/*
 * Builds a new JavaBeanHander only for the INTEFACE job type paired with the JAVABEAN_INTF method,
 * and returns null for any other pair, so callers must check for null.
 */
package com.veltezo.operation.platform.llt.executor.handler;

import com.veltezo.operation.platform.llt.util.constants.JobType;
import com.veltezo.operation.platform.llt.util.constants.Method;

/**
 * 任务数据处理器工厂
 * */
public class TaskHanderFactory{
	
	public static ITaskHander getBean(JobType jobType,Method method){
		if(JobType.INTEFACE.equals(jobType) && Method.JAVABEAN_INTF.equals(method)){
			return new JavaBeanHander();
		}
		return null;
	}
	
}

package com.veltezo.operation.platform.tsg.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * TSG服务端忽略拦截器注解定义
 *
 *  在处理类方法上添加该注解
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
@Inherited
public @interface IgnoreFrameWorkInterceptor {

}

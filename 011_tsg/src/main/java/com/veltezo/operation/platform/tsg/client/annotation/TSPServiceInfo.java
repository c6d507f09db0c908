package com.veltezo.operation.platform.tsg.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * TSG服务端服务号注解定义
 *
 *  在处理类方法上添加该注解
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
@Inherited
public @interface TSPServiceInfo {

    /**
     * 服务号(必须)
     * @return
     */
    String name() default "";
    
    /**
     * 服务描述信息(可定义)
     * @return
     */
    String description() default "";

    /**
     * 
     * 标签
     * @return 
     */
    String label() default "default";
}

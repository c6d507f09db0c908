/*
 * Marks a method so that its request and response are logged through the named IclientLogHandler
 * class; the annotation is kept at run time so it can be read by reflection.
 */
package com.veltezo.operation.platform.tsg.base.core.annotation;

import com.veltezo.operation.platform.tsg.base.core.method.IclientLogHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用指定的日志处理类记录请求与应答
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ClientLogHandler {
    Class<? extends IclientLogHandler> handlerClass();
}

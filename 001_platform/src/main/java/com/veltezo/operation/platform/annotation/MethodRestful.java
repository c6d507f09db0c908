/*
 * Runtime method annotation that SampleHandler copies into one Function for each annotated
 * declared method, nesting its params and returns annotations; every element must be given.
 */
package com.veltezo.operation.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodRestful {
	String mapping();
	String name();
	String method();//get or post or get|post or post|get
	String desc();
	ParamRestful[] params();
	ReturnRestful returns();
	String example();
}

/*
 * Runtime class annotation read by DefaultHandler; FuncUtil parses each func string, and desc is
 * the only element that may be omitted.
 */
package com.veltezo.operation.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface GeneralRestful {
	String desc() default "No any desciption";
	String version();
	String author();
	String[] func();
	String example();
}

/*
 * Runtime class annotation; SampleHandler lists a class's functions only when the class carries
 * one, copying desc, version and author first.
 */
package com.veltezo.operation.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeRestful {
	String desc();
	String version();
	String author();
}

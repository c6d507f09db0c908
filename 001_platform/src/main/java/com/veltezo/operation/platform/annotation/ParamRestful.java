/*
 * Nested in MethodRestful params; SampleHandler copies each one into a Parameter.
 */
package com.veltezo.operation.platform.annotation;

public @interface ParamRestful {
	String name();
	String type();
	String desc();
}

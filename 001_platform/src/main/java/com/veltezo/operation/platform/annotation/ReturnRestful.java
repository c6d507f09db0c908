/*
 * Nested as MethodRestful returns; SampleHandler copies its type and desc into a Return.
 */
package com.veltezo.operation.platform.annotation;

public @interface ReturnRestful {
	String type();
	String desc();
}

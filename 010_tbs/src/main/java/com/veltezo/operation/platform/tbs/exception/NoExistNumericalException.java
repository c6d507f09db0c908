/*
 * Checked exception raised when requested numbering data does not exist.
 */
package com.veltezo.operation.platform.tbs.exception;

/**
 * 不存在编号数据
 */
public class NoExistNumericalException extends Exception{
	
	public NoExistNumericalException(String error) {
		super(error);
	}

}

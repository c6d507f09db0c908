package com.veltezo.operation.platform.tsg.base.rest;

/**
 * Decides whether a failed call is taken care of, for example by sending it again.
 */
public interface RestResendHandler {

	/**
	 * @param ex
	 * @param method
	 * @param url
	 * @param data
	 * @return true if the exception was handled
	 */
	public boolean dealWithException(Exception ex, String method, String url,
			String data);
}

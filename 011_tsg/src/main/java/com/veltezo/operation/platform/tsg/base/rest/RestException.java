/*
 * Checked exception for a failed rest call, created only with a message and a cause.
 */
package com.veltezo.operation.platform.tsg.base.rest;

/**
 * rest调用异常
 */
public class RestException extends Exception {
    private static final long serialVersionUID = 2735361850214731270L;

    public RestException(String message, Throwable cause) {
        super(message, cause);
    }
}

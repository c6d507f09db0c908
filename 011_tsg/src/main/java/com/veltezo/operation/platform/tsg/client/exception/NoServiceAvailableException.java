package com.veltezo.operation.platform.tsg.client.exception;

/**
 * There is no available service address
 */

public class NoServiceAvailableException extends Exception {
    
}

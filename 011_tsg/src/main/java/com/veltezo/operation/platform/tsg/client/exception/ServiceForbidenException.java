package com.veltezo.operation.platform.tsg.client.exception;

/**
 * service is forbiden
 */

public class ServiceForbidenException extends Exception {
    
}

package com.veltezo.operation.platform.tsg.base.rest;

/**
 * Hands a failed call to the RestResendHandler that the application set (a Spring bean of this
 * class with the property restResendHandler, or setRestResendHandler).
 */
public class RestResendAdapter {
    /**
     * Static, so setting it on any instance sets it for all; the last set wins.
     */
    private static RestResendHandler restResendHandler;

    public void setRestResendHandler(RestResendHandler handler) {
        RestResendAdapter.restResendHandler = handler;
    }

    /**
     * @return true if the handler took care of the failure; false when none is set
     */
    public static boolean dealWithException(Exception e, String method, String url, String data) {
        // Read once into a local, so the null check and the call use the same handler.
        RestResendHandler handler = restResendHandler;
        return null != handler && handler.dealWithException(e, method, url, data);
    }
}

/*
 * Turns a RequestParam into one HTTP exchange. ServiceTree supplies the URL and, when needed, the
 * registered method. A new RestClient is built for each call and carries the data, headers, log
 * switches and this caller's two timeouts.
 */
package com.veltezo.operation.platform.tsg.client.caller.rest;

import com.veltezo.operation.platform.tsg.base.rest.RestClient;
import com.veltezo.operation.platform.tsg.base.rest.RestException;
import com.veltezo.operation.platform.tsg.client.caller.Caller;
import com.veltezo.operation.platform.tsg.client.exception.NoServiceAvailableException;
import com.veltezo.operation.platform.tsg.client.exception.ServiceForbidenException;
import com.veltezo.operation.platform.tsg.client.service.ServiceTree;
import com.veltezo.operation.platform.tsg.common.TSGProperties;

/**
 * Calls a service over REST at the address that ServiceTree picks.
 */
public class RestCaller implements Caller {
    /**
     * Both timeouts start at TSGProperties.DEFAULT_TIMEOUT and are read on every call, so a setter
     * affects only later calls.
     */
    private int connectTimeout = TSGProperties.DEFAULT_TIMEOUT;
    private int socketTimeout = TSGProperties.DEFAULT_TIMEOUT;

    @Override
    public ResponseResult call(RequestParam requestParam)
            throws NoServiceAvailableException, ServiceForbidenException, RestException {
        // The URL is resolved before anything is sent, so a service that is forbidden or has no
        // usable address fails here without any connection.
        String url = ServiceTree.getURL(requestParam);
        String method = requestParam.getMethod();
        // An explicit method on the request always wins over the registered one.
        if (null == method) {
            method = ServiceTree.getMethod(requestParam.getServiceName());
        }
        RestClient client = new RestClient(url, method, requestParam.getData(), requestParam.isRequestLog(),
                requestParam.isResponseLog());
        client.setConnectTimeout(connectTimeout);
        client.setSocketTimeout(socketTimeout);
        client.setRequestHead(requestParam.getHeader());
        return client.execute();
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }
}

package com.veltezo.operation.platform.tsg.client.proxy;

import com.veltezo.operation.platform.tsg.base.rest.RestException;
import com.veltezo.operation.platform.tsg.client.caller.rest.RequestParam;
import com.veltezo.operation.platform.tsg.client.caller.rest.ResponseResult;
import com.veltezo.operation.platform.tsg.client.connector.ConnectListener;
import com.veltezo.operation.platform.tsg.client.exception.NoServiceAvailableException;
import com.veltezo.operation.platform.tsg.client.exception.ServiceForbidenException;

import java.util.List;
import java.util.Map;

/**
 * For calling service
 */
public interface CommonClient extends ConnectListener {
    
    /**
     * Call service (ResponseResult in the return value)
     * @param requestParam Parameters of the call
     * @return Returns the result of the call
     * @throws ServiceForbidenException The service is disabled
     * @throws RestException Failure to invoke RESTfulHttp service
     * @throws NoServiceAvailableException There is no executable service address
     */
    public ResponseResult responseCaller(RequestParam requestParam) throws RestException, NoServiceAvailableException,
            ServiceForbidenException;

    /**
     * Service call (String in the return value)
     * @param serviceName Name of service
     * @param method Provider maethod
     * @return Returns the result of the call
     * @throws ServiceForbidenException The service is disabled
     * @throws RestException  Failure to invoke RESTfulHttp service
     * @throws NoServiceAvailableException There is no executable service address
     */
    public String call(String serviceName, String method) throws NoServiceAvailableException,
            ServiceForbidenException, RestException;

    /**
     * Service call (String in the return value)
     * @param serviceName Name of service
     * @param method Provider maethod
     * @param param The argument is in json format
     * @return Returns the result of the call
     * @throws ServiceForbidenException The service is disabled
     * @throws RestException  Failure to invoke RESTfulHttp service
     * @throws NoServiceAvailableException There is no executable service address
     */
    public String call(String serviceName, String method, String param) throws NoServiceAvailableException,
            ServiceForbidenException, RestException;

    /**
     * Service call (String in the return value)
     * @param serviceName Name of service
     * @param method Provider maethod
     * @param param The argument is in json format
     * @param async Whether asynchronous invocation
     * @param retry Failed to call. Whether to retry
     * @return Returns the result of the call
     * @throws ServiceForbidenException The service is disabled
     * @throws RestException  Failure to invoke RESTfulHttp service
     * @throws NoServiceAvailableException There is no executable service address
     */
    public String call(String serviceName, String method, String param, boolean async, boolean retry)
            throws NoServiceAvailableException, ServiceForbidenException, RestException;

    /**
     * calling service(String  in the return value) , It is used for specifying group
     * @param serviceName Name of service
     * @param method Provider maethod
     * @param param The argument is in json-line
     * @param groupName groupName
     * @return Returns the result of the call
     * @throws ServiceForbidenException The service is disabled
     * @throws RestException Failure to invoke RESTfulHttp service
     * @throws NoServiceAvailableException There is no executable service address
     */
    public String call(String serviceName, String method, String param, String groupName)
            throws NoServiceAvailableException, ServiceForbidenException, RestException;

    /**
     * calling service(String  in the return value) , It is used for specifying group
     * @param serviceName Name of service
     * @param method Provider maethod
     * @param param The argument is in json-line
     * @param async Whether asynchronous invocation
     * @param retry Failed to call. Whether to retry
     * @param groupName groupName  
     * @return Returns the result of the call
     * @throws ServiceForbidenException The service is disabled
     * @throws RestException Failure to invoke RESTfulHttp service
     * @throws NoServiceAvailableException There is no executable service address
     */
    public String call(String serviceName, String method, String param, boolean async, boolean retry, String groupName)
            throws NoServiceAvailableException, ServiceForbidenException, RestException;

    /**
     * Service call (String in the return value)
     * @param serviceName Name of service
     * @param method Provider maethod
     * @param param The argument is in json format
     * @param headers Http request head
     * @return Returns the result of the call
     * @throws ServiceForbidenException The service is disabled
     * @throws RestException  Failure to invoke RESTfulHttp service
     * @throws NoServiceAvailableException There is no executable service address
     */
    public String call(String serviceName, String method, String param, Map<String, String> headers)
            throws RestException, NoServiceAvailableException, ServiceForbidenException;

    /**
     * Service call (String in the return value)
     * @param serviceName Name of service
     * @param method Provider maethod
     * @param param The argument is in json format
     * @param headers Http request head
     * @param async Whether asynchronous invocation
     * @param retry Failed to call. Whether to retry
     * @return Returns the result of the call
     * @throws ServiceForbidenException The service is disabled
     * @throws RestException  Failure to invoke RESTfulHttp service
     * @throws NoServiceAvailableException There is no executable service address
     */
    public String call(String serviceName, String method, String param, Map<String, String> headers, boolean async,
            boolean retry) throws RestException, NoServiceAvailableException, ServiceForbidenException;

    /**
     * calling service(String  in the return value) , It is used for specifying group
     * @param serviceName Name of service
     * @param method Provider maethod
     * @param param The argument is in json format
     * @param headers http request head
     * @param groupName groupName
     * @param async Whether asynchronous invocation
     * @param retry Failed to call. Whether to retry
     * @return Returns the result of the call
     * @throws ServiceForbidenException The service is disabled
     * @throws RestException Failure to invoke RESTfulHttp service
     * @throws NoServiceAvailableException There is no executable service address
     */
    public String call(String serviceName, String method, String param, Map<String, String> headers,
            String groupName, boolean async, boolean retry) throws RestException,
            NoServiceAvailableException, ServiceForbidenException;
    
    /**
     * Message subscription
     * @param serviceNames Subscription service list
     */
    public void subscribe(List<String> serviceNames);
}

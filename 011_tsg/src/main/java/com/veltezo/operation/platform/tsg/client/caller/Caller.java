package com.veltezo.operation.platform.tsg.client.caller;

import com.veltezo.operation.platform.tsg.base.rest.RestException;
import com.veltezo.operation.platform.tsg.client.caller.rest.RequestParam;
import com.veltezo.operation.platform.tsg.client.caller.rest.ResponseResult;
import com.veltezo.operation.platform.tsg.client.exception.NoServiceAvailableException;
import com.veltezo.operation.platform.tsg.client.exception.ServiceForbidenException;

/**
 * 
 * caller接口
 *
 */
public interface Caller {

    /**
     * 调用服务方法
     * 
     * @param requestParam
     * @return responseEntity  返回rest调用的返回数据
     * @throws  转发服务异常
     */
    public ResponseResult call(RequestParam requestParam) throws NoServiceAvailableException, ServiceForbidenException, RestException;

    /**
     * 设置连接超时时间
     * 
     * @param connectTimeout
     */
    public void setConnectTimeout(int connectTimeout);

    /**
     * 设置调用超时时间
     * 
     * @param socketTimeout
     */
    public void setSocketTimeout(int socketTimeout);
}

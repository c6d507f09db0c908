/*
 * Contract for logging one client call, with one method for the request and one for the response,
 * both given the same ClientLogData.
 */
package com.veltezo.operation.platform.tsg.base.core.method;

import com.veltezo.operation.platform.tsg.base.core.utils.ClientLogData;

/**
 * 请求与应答日志处理
 */
public interface IclientLogHandler {
    void logRequest(ClientLogData clientLogData);

    void logResponse(ClientLogData clientLogData);
}

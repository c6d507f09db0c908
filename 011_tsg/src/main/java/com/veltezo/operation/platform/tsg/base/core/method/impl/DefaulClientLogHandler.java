/*
 * Writes client request and response logs at info level through slf4j, taking every value from the
 * ClientLogData it is given.
 */
package com.veltezo.operation.platform.tsg.base.core.method.impl;

import com.veltezo.operation.platform.tsg.base.core.method.IclientLogHandler;
import com.veltezo.operation.platform.tsg.base.core.utils.ClientLogData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认日志处理: slf4j
 */
public class DefaulClientLogHandler implements IclientLogHandler {
    private static final Logger LOG = LoggerFactory.getLogger(DefaulClientLogHandler.class);

    @Override
    public void logRequest(ClientLogData data) {
        // Placeholders are filled in order: url, sequence id, agent, then request data; a null
        // field prints as null.
        LOG.info("[Request]#{} with tn-sequence-id:{}, tn-agent:{}, data:{}", data.getRequestUrl(),
                data.getRequestSequenceId(), data.getRequestAgent(), data.getRequestData());
    }

    @Override
    public void logResponse(ClientLogData data) {
        // The response line repeats the request data, so that line alone shows the whole exchange.
        LOG.info("[Response]#{} with tn-sequence-id:{}, tn-agent:{}, request:{}, data:{}", data.getRequestUrl(),
                data.getRequestSequenceId(), data.getRequestAgent(), data.getRequestData(), data.getReponseData());
    }
}

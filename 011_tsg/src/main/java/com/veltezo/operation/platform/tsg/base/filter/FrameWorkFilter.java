/*
 * For every request the filter sets up per-thread state, runs the chain against a buffered reply,
 * and tears the state down again. Static getters expose that state to code running on the same
 * thread. The reply is collected by ResponseWrapper and copied to the real response once the chain
 * returns normally. init must run before any request, because it sets the application name that is
 * shared with TSGProperties and RestClient.
 */
package com.veltezo.operation.platform.tsg.base.filter;

import com.veltezo.operation.platform.tsg.base.core.method.impl.ResponseWrapper;
import com.veltezo.operation.platform.tsg.base.rest.RestClient;
import com.veltezo.operation.platform.tsg.common.TSGProperties;
import com.veltezo.operation.platform.tsg.monitor.Monitor;
import com.veltezo.operation.platform.tsg.monitor.ServiceMonitorMsg;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 框架过滤器: gives each request its sequence id and monitor record, keeps the request body and
 * the reply readable for FrameWorkInterceptor, and hands the record of a service call to Monitor.
 */
public class FrameWorkFilter implements Filter {
    /**
     * Static so that code anywhere on the request's thread can read the values without a reference
     * to the filter.
     */
    private static final ThreadLocal<String> SEQUENCE_ID = new ThreadLocal<String>();
    private static final ThreadLocal<ServiceMonitorMsg> MONITOR_MSG = new ThreadLocal<ServiceMonitorMsg>();
    /**
     * Set once in init and shared by all requests and threads.
     */
    private static String applicationName;

    /**
     * The header tn-sequence-id of the request this thread serves, else a new id; null outside a
     * request.
     */
    public static String getSequenceId() {
        return SEQUENCE_ID.get();
    }

    /**
     * This request's monitor record; outside a request, a record that nobody sends.
     */
    public static ServiceMonitorMsg getMonitorMsg() {
        ServiceMonitorMsg msg = MONITOR_MSG.get();
        // Returns a fresh record on each call outside a request, so values set on it are not seen
        // by any later call.
        return null == msg ? new ServiceMonitorMsg() : msg;
    }

    public static String getApplicationName() {
        return applicationName;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // Uses the display name of the web application and falls back to the context path when
        // none is set; the same value also becomes TSGProperties.APPLICATION and the RestClient
        // agent.
        applicationName = filterConfig.getServletContext().getServletContextName();
        if (null == applicationName) {
            applicationName = filterConfig.getServletContext().getContextPath();
        }
        TSGProperties.APPLICATION = applicationName;
        RestClient.setAgent(applicationName);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;
        String sequenceId = req.getHeader("tn-sequence-id");
        // An empty header counts as missing, so every request gets a non-empty id, such as a
        // random UUID.
        if (null == sequenceId || sequenceId.isEmpty()) {
            sequenceId = UUID.randomUUID().toString();
        }
        SEQUENCE_ID.set(sequenceId);
        ServiceMonitorMsg msg = new ServiceMonitorMsg();
        msg.setUUID(sequenceId);
        msg.setMsgType(TSGProperties.MONITORMESSAGE_PROVIDER);
        // The start time is taken before the chain runs, so timeTakes covers the whole handler.
        msg.setStartTime(System.currentTimeMillis());
        msg.setConsumerIp(req.getRemoteAddr());
        msg.setConsumerPort(req.getRemotePort());
        msg.setServiceIp(req.getLocalAddr());
        msg.setServicePort(req.getLocalPort());
        MONITOR_MSG.set(msg);
        // For methods other than GET and DELETE the body is read into memory here, before the
        // handler runs; GET and DELETE requests pass through as they came.
        if (!"GET".equals(req.getMethod()) && !"DELETE".equals(req.getMethod())) {
            req = new LogPostInterceptorWrapper(req);
        }
        ResponseWrapper wrapper = new ResponseWrapper(resp);
        try {
            chain.doFilter(req, wrapper);
            // The buffered reply is copied to the real stream only after a normal return; if the
            // chain throws, the finally still runs but nothing is written.
            resp.getOutputStream().write(wrapper.getResponseData());
        } finally {
            // Runs whether or not the chain threw; success means exactly status 200, so a 201 or a
            // 204 counts as failure.
            msg.setTimeTakes(System.currentTimeMillis() - msg.getStartTime());
            msg.setSuccess(HttpServletResponse.SC_OK == wrapper.getStatus());
            // Only a record that code inside the chain gave a service name is sent to Monitor; a
            // request that never names a service leaves no record.
            if (null != msg.getServiceName()) {
                Monitor.addServiceMonitorMsg(msg);
            }
            // Removing both values stops a pooled thread from carrying this request's id and
            // record into the next request.
            SEQUENCE_ID.remove();
            MONITOR_MSG.remove();
        }
    }

    @Override
    public void destroy() {
    }
}

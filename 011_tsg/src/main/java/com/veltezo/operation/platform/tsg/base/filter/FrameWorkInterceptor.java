/*
 * Wraps Spring MVC controller calls with per-service flow control, request and response logging,
 * and setting up the caller's identity. preHandle lets non-controller handlers through, and gives
 * methods marked IgnoreFrameWorkInterceptor only before(). Otherwise it fills FrameWorkFilter's
 * monitor message, checks the service's concurrency limit (rejecting with 503), logs request data
 * and calls before() to store an OperatorVo in UserSession. postHandle logs the response body.
 * afterCompletion releases the concurrency slot. State is shared through the static maps in
 * CurrentConcurrency and ConcurrencyControl and through FrameWorkFilter's sequence id and monitor
 * message.
 */
package com.veltezo.operation.platform.tsg.base.filter;

import com.veltezo.operation.platform.tsg.base.core.annotation.ClientLogHandler;
import com.veltezo.operation.platform.tsg.base.core.annotation.IgnoreRequestLog;
import com.veltezo.operation.platform.tsg.base.core.annotation.IgnoreResponseLog;
import com.veltezo.operation.platform.tsg.base.core.annotation.OnlyOneLogPerRequest;
import com.veltezo.operation.platform.tsg.base.core.method.IclientLogHandler;
import com.veltezo.operation.platform.tsg.base.core.method.impl.DefaulClientLogHandler;
import com.veltezo.operation.platform.tsg.base.core.method.impl.ResponseWrapper;
import com.veltezo.operation.platform.tsg.base.core.utils.ClientLogData;
import com.veltezo.operation.platform.tsg.base.core.utils.JsonUtil;
import com.veltezo.operation.platform.tsg.base.core.utils.OperatorVo;
import com.veltezo.operation.platform.tsg.base.core.utils.UserSession;
import com.veltezo.operation.platform.tsg.client.annotation.IgnoreFrameWorkInterceptor;
import com.veltezo.operation.platform.tsg.client.annotation.TSPServiceInfo;
import com.veltezo.operation.platform.tsg.client.concurrency.ConcurrencyControl;
import com.veltezo.operation.platform.tsg.client.concurrency.CurrentConcurrency;
import com.veltezo.operation.platform.tsg.client.service.ProviderServiceTree;
import com.veltezo.operation.platform.tsg.monitor.ServiceMonitorMsg;

import java.io.BufferedReader;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * interceptor request and response ，if request is not in the special white list , will be aspect;
 * Warn : do not need to modify;
 * if need to modify, please think more times;
 * 
 */
public class FrameWorkInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(FrameWorkInterceptor.class);

    /**
     * Used by any method without a ClientLogHandler annotation; if the setter stores null, default
     * request and response logging is switched off, because both call sites check for null.
     */
    private IclientLogHandler iclientLogHandler = new DefaulClientLogHandler();

    public IclientLogHandler getIclientLogHandler() {
        return iclientLogHandler;
    }

    public void setIclientLogHandler(IclientLogHandler iclientLogHandler) {
        this.iclientLogHandler = iclientLogHandler;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {

        HandlerMethod handlerMethod = null;

        try {
            // Any handler that is not a HandlerMethod makes this cast fail, and the null result
            // lets the request through with no monitoring, flow control or logging.
            handlerMethod = (HandlerMethod) handler;
        } catch (ClassCastException e) {
            handlerMethod = null;
        }

        if (null == handlerMethod) { // if is null， return true;
            return true;
        }

        // check ignore : ignore what annotation?
        IgnoreFrameWorkInterceptor ignoreFrameWorkInterceptor = handlerMethod.getMethod().getAnnotation(
                IgnoreFrameWorkInterceptor.class);

        // Marked methods skip monitoring, flow control and logging, but still get before() so
        // UserSession is filled; postHandle and afterCompletion return early for them as well.
        if (null != ignoreFrameWorkInterceptor) { // throw this request
            // before methods : if need operator;
            Object[] reqObj = new Object[1];
            reqObj[0] = request;
            try {
                this.before(handlerMethod.getMethod(), reqObj);
            } catch (Throwable e) {
                // A failure while setting up the operator is only logged under the sequence id and
                // never blocks the request.
                log.error(FrameWorkFilter.getSequenceId(), e);
            }

            return true;

        }
  
        
        // *******************************************************************
        // logging : with url and reqeustdata
        String data = null;
        StringBuffer requestURL = request.getRequestURL();
        String sequenceId = FrameWorkFilter.getSequenceId();
        // The same tn-agent header value goes into both the monitor message and the log record.
        String agent = request.getHeader("tn-agent");

        ServiceMonitorMsg msg = FrameWorkFilter.getMonitorMsg();
        msg.setAgent(agent);
        TSPServiceInfo tsp = handlerMethod.getMethod().getAnnotation(TSPServiceInfo.class);

        if (null != tsp) {
            // Trimming makes " svc " and "svc" share one limit entry, one counter and one service
            // mapping.
            String serviceName = tsp.name().trim();
            
            msg.setServiceName(serviceName);
            msg.setServiceMap(ProviderServiceTree.getMapping(serviceName));

            /** 判断接口流量控制 Begin */
            // flow control
            AtomicInteger ai = CurrentConcurrency.getCurrentConcurrency().get(serviceName);
            Map<String, Integer> concurrencyControl = ConcurrencyControl.getConcurrency();
            Integer value = concurrencyControl.get(serviceName);
            // Only a positive limit is enforced; a missing, zero or negative entry skips the
            // check, so a limit of 0 means unlimited rather than closed.
            if (null != value && 0 < value) {
                if (null == ai) {
                    // Re-reads the shared map before creating a counter, so a counter that another
                    // request has put in the meantime is reused rather than replaced.
                    ai = CurrentConcurrency.getCurrentConcurrency().get(serviceName);
                    if (null == ai) {
                        ai = new AtomicInteger(0);
                        CurrentConcurrency.put(serviceName, ai);
                    }
                }
                
                // A refused request gets 503, and returning false stops Spring from calling the
                // controller. Spring then also skips this interceptor's afterCompletion, so no
                // decrement runs for the refused request.
                if (!CurrentConcurrency.isAccess(serviceName, value)) {
                    // if no access
                    response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                    log.info("SC_SERVICE_UNAVAILABLE serviceName :{} , current concurrency is {}", serviceName,
                            ai.get());
                    return false;
                } else {
                    log.debug("concurrency level is {}", ai.get());
                }
            }
            /** 判断接口流量控制 End */
            
        } else {
            // Leaves the monitor message without a service name for methods that lack
            // TSPServiceInfo.
            msg.setServiceName(null);
            log.debug("[FrameWorkInterceptor][preHandle] No TSPServiceInfo annotaiton for the interface {}",
                    request.getRequestURL().toString());
        }
        
        // IgnoreRequestLog drops request logging entirely. OnlyOneLogPerRequest defers it to
        // postHandle, so the request and the response go into a single record.
        if (!handlerMethod.getMethod().isAnnotationPresent(IgnoreRequestLog.class)) {// 重要的接口是不记录数据的

            if (!handlerMethod.getMethod().isAnnotationPresent(OnlyOneLogPerRequest.class)) {// 单次记录的接口在postHandle中记录请求数据

                String method = request.getMethod();
                // GET and DELETE log the query string. Other methods log the body only when the
                // request is a LogPostInterceptorWrapper; otherwise data stays null.
                if (method.equals("GET") || method.equals("DELETE")) {
                    data = request.getQueryString();
                } else {

                    if (request instanceof LogPostInterceptorWrapper) {
                        StringBuilder buffer = new StringBuilder();
                        LogPostInterceptorWrapper logPostInterceptorWrapper = (LogPostInterceptorWrapper) request;

                        if (null != logPostInterceptorWrapper) {
                            // readLine strips line terminators, so a body "a\nb" is logged as
                            // "ab".
                            BufferedReader reader = logPostInterceptorWrapper.getReader();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                buffer.append(line);
                            }
                            data = buffer.toString();
                        }
                    }
                }

                // Removes newlines still present (for example in a query string) so the logged
                // value stays on one line; null stays null.
                data = (data == null) ? null : data.replaceAll("\n", "");

                ClientLogData clientLogData = new ClientLogData();
                clientLogData.setRequestUrl(requestURL.toString());
                clientLogData.setRequestSequenceId(sequenceId);
                clientLogData.setRequestAgent(agent);
                clientLogData.setRequestData(data);

                if (handlerMethod.getMethod().isAnnotationPresent(ClientLogHandler.class)) {
                    // 通过动态注解来进行对应的应用操作
                    try {
                        // Each request gets a fresh instance of the annotated class through
                        // newInstance, which needs a no-arg constructor. A class that is not an
                        // IclientLogHandler is silently skipped, with no fallback to the default
                        // handler.
                        Class<? extends Object> cls = handlerMethod.getMethod().getAnnotation(ClientLogHandler.class)
                                .handlerClass();
                        if (cls != null) {
                            Object newinstance = cls.newInstance();
                            if (newinstance instanceof IclientLogHandler) {
                                IclientLogHandler iclientLogHandler = (IclientLogHandler) newinstance;
                                iclientLogHandler.logRequest(clientLogData);
                            }
                        }
                    } catch (Exception e) {
                        // Reflection or handler failures are logged and do not stop the request.
                        log.error("FrameWorkInterceptor[][preHandle]", e);
                    }
                } else if (this.iclientLogHandler != null) {
                    // The default handler is called outside any try, so an exception it throws
                    // propagates out of preHandle.
                    this.iclientLogHandler.logRequest(clientLogData);
                }
            }
        }
        // before methods : if need operator;
        Object[] reqObj = new Object[1];
        reqObj[0] = request;
        try {
            this.before(handlerMethod.getMethod(), reqObj);
        } catch (Throwable e) {
            log.error(FrameWorkFilter.getSequenceId(), e);
        }
        // logging done!!

        return true;
    }

    /**
     * 返回值日志结果log
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
            ModelAndView modelAndView) throws Exception {

        HandlerMethod handlerMethod = null;

        try {
            handlerMethod = (HandlerMethod) handler;
        } catch (ClassCastException e) {
            handlerMethod = null;
        }

        // Spring calls this only when the controller returned normally; non-controller handlers
        // are ignored as in preHandle.
        if (null == handlerMethod) {
            return;
        }
        IgnoreFrameWorkInterceptor ignoreFrameWorkInterceptor = handlerMethod.getMethod().getAnnotation(
                IgnoreFrameWorkInterceptor.class);
        if (null != ignoreFrameWorkInterceptor) { // throw this request
            return;
        }
        String sequenceId = FrameWorkFilter.getSequenceId();
        String agent = request.getHeader("tn-agent");
        String respString = null;
        StringBuffer requestURL = request.getRequestURL();

        // Response logging is skipped for IgnoreResponseLog methods, and with it the deferred
        // request logging of OnlyOneLogPerRequest.
        if (!handlerMethod.getMethod().isAnnotationPresent(IgnoreResponseLog.class)) { // 如果是数据是重要的，也是不记录数据的

            try {
                // The body is read only when the response is a ResponseWrapper with status 200.
                // Any other status, a failed cast or a decode error leaves respString null, but
                // the record is still sent.
                if (((ResponseWrapper) response).getStatus() == HttpServletResponse.SC_OK) { // 返回正确的合法应答才记录结果日志
                    byte[] b = ((ResponseWrapper) response).getResponseData();
                    String s = new String(b);
                    // The captured bytes are treated as Base64 text and decoded to a UTF-8 string;
                    // new String(b) uses the platform default charset.
                    respString = new String(Base64.decodeBase64(s.getBytes("utf-8")), "utf-8");
                    respString = (respString == null) ? null : respString.replaceAll("\n", "");
                }
            } catch (Exception e) {
                // response data is logged only when it can be read
            }

            ClientLogData clientLogData = new ClientLogData();
            clientLogData.setRequestUrl(requestURL.toString());
            clientLogData.setRequestSequenceId(sequenceId);
            clientLogData.setRequestAgent(agent);
            clientLogData.setReponseData(respString);

            // preHandle skipped request logging for these methods, so the request data is read
            // here and joined to the response record; the body comes straight from the request's
            // reader.
            if (handlerMethod.getMethod().isAnnotationPresent(OnlyOneLogPerRequest.class)) {

                String data = null;
                String method = request.getMethod();
                if (method.equals("GET") || method.equals("DELETE")) {
                    data = request.getQueryString();
                } else {

                    StringBuilder buffer = new StringBuilder();
                    if (null != request) {
                        BufferedReader reader = request.getReader();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }
                        data = buffer.toString();
                    }
                }
                data = (data == null) ? null : data.replaceAll("\n", "");

                clientLogData.setRequestData(data);
            }

            // The handler is chosen the same way as in preHandle, but logResponse is called on it.
            if (handlerMethod.getMethod().isAnnotationPresent(ClientLogHandler.class)) {
                // 通过动态注解来进行对应的应用操作
                try {
                    Class<? extends Object> cls = handlerMethod.getMethod().getAnnotation(ClientLogHandler.class).handlerClass();
                    if (cls != null) {
                        Object newinstance = cls.newInstance();
                        if (newinstance instanceof IclientLogHandler) {
                            IclientLogHandler iclientLogHandler = (IclientLogHandler) newinstance;
                            iclientLogHandler.logResponse(clientLogData);
                        }

                    }
                } catch (Exception e) {
                    log.error("FrameWorkInterceptor[][postHandle]", e);
                }
            } else if (this.iclientLogHandler != null) {
                // Called outside any try, so exceptions from the default handler propagate out of
                // postHandle.
                this.iclientLogHandler.logResponse(clientLogData);
            }

        }

    }

    /**
     * Spring calls this only for requests whose preHandle returned true, so only admitted requests
     * release a slot here.
     */
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
            throws Exception {
        HandlerMethod handlerMethod = null;

        try {
            handlerMethod = (HandlerMethod) handler;
        } catch (ClassCastException e) {
            handlerMethod = null;
        }

        if (null == handlerMethod) {
            return;
        }

        // check ignore : ignore what annotation?
        IgnoreFrameWorkInterceptor ignoreFrameWorkInterceptor = handlerMethod.getMethod().getAnnotation(
                IgnoreFrameWorkInterceptor.class);
        if (null != ignoreFrameWorkInterceptor) { // throw this request
            return;
        }
        // 如果是实现了的操作则对应的流控的数据-1的数据

        /** 判断接口流量控制 Begin */
        // flow control
        TSPServiceInfo tsp = handlerMethod.getMethod().getAnnotation(TSPServiceInfo.class);

        if (null != tsp) {
            String serviceName = tsp.name().trim();

            // flow control
            AtomicInteger ai = CurrentConcurrency.getCurrentConcurrency().get(serviceName);
            Map<String, Integer> concurrencyControl = ConcurrencyControl.getConcurrency();
            Integer value = concurrencyControl.get(serviceName);

            // With a positive limit, the service counter is decremented once per completed
            // request; a null counter means there is nothing to release.
            if (null != value && 0 < value) {
                // if has the concurrency count
                if (null != ai) {
                    ai.decrementAndGet();
                    log.debug("After decrement concurrency level is {}", ai.get());
                }
            } else {
                // If the limit was removed or made non-positive, the leftover counter is dropped
                // from the map. If the limit is enabled again, preHandle then creates a fresh
                // counter starting at 0.
                if (null != ai) {
                    CurrentConcurrency.getCurrentConcurrency().remove(serviceName);
                }
            }
        }
        /** 判断接口流量控制 End */

    }


    /**
     * Builds the operator for this request from a Base64-encoded JSON query string. uid starts at
     * 0, and those starting values are kept unless the decoded text names both uid and nickname.
     */
    public void before(Method method, Object[] args) throws Throwable {
        int uid = 0;
        String nickname = "";
        if (args != null && args.length > 0) {
            HttpServletRequest request = (HttpServletRequest) args[0];
            String qStr = request.getQueryString();

            if (qStr != null) {
                // The whole query string is Base64-decoded as UTF-8. A plain, unencoded query
                // usually decodes to text that fails the check below, so the starting values are
                // kept.
                String data = new String(Base64.decodeBase64(qStr.getBytes("utf-8")), "UTF-8");
                // A substring test run before parsing the JSON. Both words only have to appear
                // somewhere in the text, not necessarily as keys.
                if (data.contains("uid") && data.contains("nickname")) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> mapData = JsonUtil.toBean(data, Map.class);
                    if (null != mapData) {
                        uid = JsonUtil.getInt(mapData, "uid");
                        nickname = JsonUtil.getString(mapData, "nickname");
                    }
                }

            }
        }
        OperatorVo operatorVo = new OperatorVo();
        operatorVo.setUserId(uid);
        operatorVo.setNickName(nickname);
        // Set on every call, even without a query string, so each request replaces any earlier
        // operator in UserSession.
        UserSession.set(operatorVo);
    }
}

/*
 * Applies concurrency-limit updates per service: each bean's signed value either sets the
 * service's limit and starts its live counter in CurrentConcurrency, or removes both. The limits
 * sit in a static map that the getter returns as is.
 */
package com.veltezo.operation.platform.tsg.client.concurrency;

import com.veltezo.operation.platform.tsg.base.core.utils.JsonUtil;
import com.veltezo.operation.platform.tsg.client.concurrency.bean.ConcurrencyBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 增加、减少服务管理
 *
 */
public class ConcurrencyControl {
    private static final Logger LOG = LoggerFactory.getLogger(ConcurrencyControl.class);

    private static Map<String, Integer> concurrency = new HashMap<String, Integer>();

    public static Map<String, Integer> getConcurrency() {
        return concurrency;
    }

    /**
     * 设置服务 
     * 
     * @param list 管理服务列表
     */
    public static void setConcurrency(List<ConcurrencyBean> list) {
        for (ConcurrencyBean cb : list) {
            // 取操作并发量
            int concurrencyOperation = cb.getConcurrenyOper();
            // 取服务号
            String serviceName = cb.getServiceName();
            // 当操作并发量为正，则在并发配置和当前并发量加入该服务
            if (0 < concurrencyOperation) {
                // A positive value sets or replaces the limit, but the counter is created only if
                // absent, so changing a limit from 5 to 3 keeps the current count.
                concurrency.put(serviceName, concurrencyOperation);
                AtomicInteger i = new AtomicInteger(0);
                CurrentConcurrency.put(serviceName, i);
            } else if (0 > concurrencyOperation) {
                // 当操作并发量为负数，则在并发配置和当前并发量中删除该服务
                concurrency.remove(serviceName);
                // A negative value drops both limit and counter; a value of zero matches neither
                // branch and changes nothing.
                CurrentConcurrency.getCurrentConcurrency().remove(serviceName);
            }
        }
        LOG.debug("[ConcurrencyControl][setConcurrency] concurrency is {} currentConcurrency is {}", JsonUtil.toString(concurrency), JsonUtil.toString(CurrentConcurrency.getCurrentConcurrency()));
    }
}

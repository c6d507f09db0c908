/*
 * Tracks the live request count of each limited service in a static concurrent map and admits or
 * refuses a call by comparing that count with a given limit. put and isAccess are both
 * synchronized on the class, so a check and its increment happen together.
 */
package com.veltezo.operation.platform.tsg.client.concurrency;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * 管理当前服务并发量
 *
 */
public class CurrentConcurrency {

    private static Map<String, AtomicInteger> currentConcurrency = new ConcurrentHashMap<String, AtomicInteger>();

    public static Map<String, AtomicInteger> getCurrentConcurrency() {
        return currentConcurrency;
    }

    /**
     * Swapping the map changes the counters seen by every later call.
     */
    public static void setCurrentConcurrency(Map<String, AtomicInteger> currentConcurrency) {
        CurrentConcurrency.currentConcurrency = currentConcurrency;
    }

    /**
     * 同步放入值
     * @param serviceName
     * @param value
     */
    public synchronized static void put(String serviceName, AtomicInteger value) {
        // An existing counter is kept rather than reset.
        AtomicInteger ai = currentConcurrency.get(serviceName);
        if (null == ai) {
            currentConcurrency.put(serviceName, value);
        }
    }

    /**
     * 操作并发量，判断是否可访问服务
     * @param serviceName
     * @param value
     * @return
     */
    public synchronized static boolean isAccess(String serviceName, Integer value) {
        boolean accessable = false;
        AtomicInteger ai = currentConcurrency.get(serviceName);
        // 当服务没有做拦截时 直接返回成功
        if (null == ai) {
            // A service without a counter has no limit and is admitted without being counted.
            accessable = true;
        } else {
            // 当当前访问量大于等于拦截量时 返回拒绝访问
            if (ai.intValue() >= value) {
                // With limit 2, a count of 1 is raised to 2 and admitted; the next call sees 2 >=
                // 2 and is refused.
                accessable = false;
            } else {
                ai.incrementAndGet();
                accessable = true;
            }
        }
        return accessable;
    }
}

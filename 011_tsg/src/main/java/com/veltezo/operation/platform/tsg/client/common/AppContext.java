/*
 * Keeps the Spring application context in a static field so code outside the container can fetch
 * it; Spring fills it through the aware callback when this class is a bean.
 */
package com.veltezo.operation.platform.tsg.client.common;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * spring配置上下文，在系统启动时初始化
 *
 */
public class AppContext implements ApplicationContextAware {
    private static ApplicationContext context;

    /**
     * 同步方式加入初始化spring上下文
     * 
     *  {@inheritdoc}
     */
    @Override
    public synchronized void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    /**
     * 同步获取spring上下文
     * 
     * @return ApplicationContext spring上下文
     */
    public synchronized static ApplicationContext getApplicationContext() {
        // Returns null until Spring has called the setter.
        return context;
    }

}

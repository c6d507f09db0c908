/*
 * Keeps one OperatorVo per thread; get returns null on any thread where set was not called.
 */
package com.veltezo.operation.platform.tsg.base.core.utils;

/**
 * 当前请求线程的操作员
 */
public class UserSession {
    private static final ThreadLocal<OperatorVo> OPERATOR = new ThreadLocal<OperatorVo>();

    public static void set(OperatorVo operatorVo) {
        OPERATOR.set(operatorVo);
    }

    public static OperatorVo get() {
        return OPERATOR.get();
    }
}

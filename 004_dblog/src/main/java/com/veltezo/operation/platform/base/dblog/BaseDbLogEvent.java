package com.veltezo.operation.platform.base.dblog;

import java.io.Serializable;

/**
 * 数据库日志批量操作的参数封装类，参数可以是任意的Object，子类可以进行扩展
 * 
 */
public class BaseDbLogEvent implements Serializable {
    
    private static final long serialVersionUID = 4402192949861836010L;
    
    private Object[] objs;
    
    /**
     * 构造方法
     * @param args 参数列表
     */
    public BaseDbLogEvent(Object... args) {
        this.objs = args;
    }
    
    /**
     * 设置参数
     * @param args 参数列表
     */
    public void setArgs(Object[] args) {
        this.objs = args;
    }
    
    /**
     * 获取参数
     * @return 参数列表
     */
    public Object[] getArgs() {
        return this.objs;
    }
    
    /**
     * 清除该对象
     */
    public void clear() {
        this.objs = null;
    }
    
    public String toString() {
        // A null array, from clear() or a null argument, gives null like an empty one.
        if (null != objs && 0 !=  objs.length) {
            StringBuffer buffer = new StringBuffer("event: ");
            for (Object obj : objs) {
                buffer.append(obj).append(" ; ");
            }
            return buffer.toString();
        }
        // An empty argument list returns null rather than an empty string.
        return null;
    }
}

/*
 * Holds the single process-wide queue that BaseDbLog.log fills and the writer thread drains; its
 * capacity is Integer.MAX_VALUE, so offers practically never fail for lack of space.
 */
package com.veltezo.operation.platform.base.dblog;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 日志队列实现类
 * 使用LinkedBlockingQueue来实现，其容量为Integer.MAX_VALUE.在不加总量控制的情况下，
 * 可以调用HashMap<String, Object>类型的offer方法的方式进行日志的打印，
 * 具体的异步写入的逻辑封装于BaseDbLogWriter类中具体实现
 * 
 */
class BaseDbLogQueues {

    // 队列的最大容量
    private final static int DBLOG_QUEUE_MAX_SIZE = Integer.MAX_VALUE;
    
    // 日志队列
    private static BlockingQueue<HashMap<String, Object>> queue = new LinkedBlockingQueue<HashMap<String, Object>>(DBLOG_QUEUE_MAX_SIZE);
    
    // 获取日志队列
    static BlockingQueue<HashMap<String, Object>> getQueue() {
        return queue;
    }
    
}

/*
 * A single background worker takes log entries from a shared queue, each a map with an "index" and
 * an "event", and passes them to the subclass writeLog with caching on. When a poll waits out the
 * timeout with nothing, it calls flushLog(true, false) so batched entries are committed during
 * quiet periods. start must come first: it fetches the shared queue from BaseDbLogQueues, lets
 * restoreQueue refill it, then hands this object to a new single-thread executor. stop drains the
 * remaining entries into a list for backupQueue and interrupts the worker, whose finally block
 * makes one forced flushLog(false, true).
 */
package com.veltezo.operation.platform.base.dblog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库日志的后台日志记录流程，由一个队列，以及后台单个线程不断的从该队列中
 * 取出日志，并进行写入数据库的动作
 * 
 */
abstract class AbsBaseDbLogThread implements Runnable {
    // 队列的阻塞队列取出操作的超时时间设置
    protected long timeout = 10000;  
    protected static final Logger LOG = LoggerFactory.getLogger(AbsBaseDbLogThread.class);
    // 队列
    private BlockingQueue<HashMap<String, Object>> queue = null;
    private ExecutorService executor = null;
    
    /**
     * Only 1000 to 100000 ms inclusive is kept; anything else, such as 500 or 200000, becomes
     * 10000 ms rather than leaving the previous value.
     */
    void setTimeout(long timeout) {
        if (1000L <= timeout 
                && 100000L >= timeout) {
            this.timeout = timeout;
         } else {
             this.timeout = 10000L;
         }
    }
    
    /**
     * Returns true before start has created the executor and as soon as shutdownNow has been
     * requested, even while the worker is still doing its final flush.
     */
    boolean isTerminated() {
        if (null != executor) {
            return executor.isTerminated() || executor.isShutdown();
        }
        return true;
    }
    
    /**
     * 启动写日志线程
     */
    void start() {
        // The queue field is set here and not at construction, so run dereferences null if it is
        // invoked before start.
        queue = BaseDbLogQueues.getQueue();
        // 从备份中增加已有的日志
        restoreQueue();
        executor = Executors.newSingleThreadExecutor();
        // With one thread in the executor, the run loop's writeLog and flushLog calls never
        // overlap each other.
        executor.execute(this);
    }
    
    /**
     * 停止写日志线程
     */
    void stop() {
        if (null != executor) {
            List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            // Drained entries go to backupQueue on the caller's thread and are not written by the
            // worker.
            queue.drainTo(list);
            backupQueue(list);
            // shutdownNow interrupts the worker: a blocked poll throws InterruptedException,
            // otherwise the loop test sees the flag, and either way the finally block flushes.
            executor.shutdownNow();
        }
    }
    
    /**
     * 批量写日志（子类实现）
     * @param index SQL索引号
     * @param event 日志事件
     * @param isCache 是否需要积攒后批量到达一定数量后才写入数据库还是每次队列到了日志就即刻写入
     * @return 是否写成功
     */
    protected abstract boolean writeLog(Integer index, Object event, boolean isCache);
    
    /**
     * 冲入数据库（子类实现）
     * @param isCache 是否需要积攒后批量到达一定数量后才写入数据库还是每次队列到了日志就即刻写入
     * @param force 强制写入标志
     */
    protected abstract void flushLog(boolean isCache, boolean force);
    
    /**
     * 线程运行方法
     */
    public void run() {
        try {
            HashMap<String, Object> map = null;
            Object event = null;
            Integer index = 0;
            while (!Thread.currentThread().isInterrupted()) {
                // Null means nothing arrived within timeout milliseconds.
                map = queue.poll(timeout, TimeUnit.MILLISECONDS);
                // 队列不为空，进行写数据库动作
                if(null != map) {
                    index = (Integer) map.get("index");
                    event = map.get("event");
                    // isCache is always true here, so each entry may stay buffered in the subclass
                    // until a later flush.
                    writeLog(index, event, true);
                } else {
                    // 如果当前队列已经为空了，则此时一次性提交所有数据库操作
                    flushLog(true, false);
                }
            }
        } catch (InterruptedException e) {
            LOG.error("[dblog] Interrupted: ", e);
        } finally {
            // 一次性提交所有数据库操作
            flushLog(false, true);
        }
    }
    
    /**
     * 当需要在关闭日志线程前备份日志队列时，则该方法被调用
     * 子类可以实现该方法，以实现备份数据的动作
     * @param log 需要备份的日志
     */
    protected void backupQueue(Object log) {
        // log可能是HashMap或者List类型（队列底层），此处只是打印，以供备份
       if (null == log) {
           return;
       }
       // The base version only prints entries at info level: a list, such as the one stop drains,
       // one element per line; a single map, as BaseDbLog.log passes when the writer is
       // terminated, in one line; any other type is ignored.
       if (log instanceof List) {
           
           @SuppressWarnings("unchecked")
           List<HashMap<Integer, Object>> list = (List<HashMap<Integer, Object>>) log;
           Iterator<HashMap<Integer, Object>> it = list.iterator();
           Object map = null;
           while(it.hasNext()) {
               map = it.next();
               LOG.info(map.toString());
           }
       } else if (log instanceof HashMap) {
           LOG.info(log.toString());
       }
    }
    
    /**
     * 当需要在关闭日志线程后将该备份日志队列还原到日志队列时，则该方法被调用
     * 子类可以实现该方法，以实现还原数据的动作
     */
    protected void restoreQueue() {
        
    }
}

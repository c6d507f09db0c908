/*
 * Buffers database log events per log-type index and writes each buffer to the database as one
 * JDBC batch. writeLog appends an event to the list at its index and calls insertBatch once that
 * list reaches the batch size set by setNum. flushLog pushes every non-empty list through
 * insertBatch, whatever its size. insertBatch looks up the SQL and type for the index in the map
 * given to setSql, opens a connection from the info given to setLogConnectionInfo, binds each
 * event's args and runs the batch. Until setSql gets a non-empty map and setLogConnectionInfo gets
 * valid info, insertBatch returns false and leaves the events queued.
 */
package com.veltezo.operation.platform.base.dblog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
  * @ClassName: BaseDbLogWriter
  * @Description: 提供数据库日志服务的线程的实现类
 */
class BaseDbLogWriter extends AbsBaseDbLogThread {
    
    /** 数据库日志批处理操作大小 */
    private static final int DBLOG_BATCH_NUM = 10;

    /** 数据库日志事件队列的初始个数 */
    private static final int DBLOG_QUEUE_NUM = 10;

    /** 数据库日志批处理操作大小 */
    private int number = DBLOG_BATCH_NUM;

    /** 事件队列列表，以日志类型对应的索引作为列表索引，存放相应类型的日志操作事件 */
    private List<ArrayList<BaseDbLogEvent>> eventList = new ArrayList<ArrayList<BaseDbLogEvent>>();

    /** 存放日志类型对应的批处理sql语句的哈希表 */
    private HashMap<Integer, LogConfigInfo> sqlMap;


    /** 数据库连接信息 */
    private LogConnectionInfo logConnectionInfo;

    /** 构造函数 */
    BaseDbLogWriter() {
        // Lists are reached only by index, so this count fixes the usable indices at 0 to 9; a
        // larger index makes eventList.get throw in writeLog.
        for (int i = 0; i < DBLOG_QUEUE_NUM; i++) {
            eventList.add(new ArrayList<BaseDbLogEvent>());
        }
        // Starts empty rather than null, so insertBatch's isEmpty check returns false before
        // setSql is called instead of failing on null.
        sqlMap = new HashMap<Integer, LogConfigInfo>();
    }

    /** 
     * @Title: setNum
      * @Description: 如果number合理，则将给其赋值number,否则还是初始化值
      * @param number contral param
     */
    void setNum(int number) {
        // Only 1 to 100 is accepted; for example, setNum(0) and setNum(500) both fall back to 10,
        // so a batch always needs at least one event.
        if (0 < number && 100 >= number) {
            this.number = number;
        } else {
            this.number = DBLOG_BATCH_NUM;
        }
    }

    /** 
     * @Title: setSql
      * @param sqlMap 日志类型索引与批处理sql配置的对应表
     */
    void setSql(HashMap<Integer, LogConfigInfo> sqlMap) {
        // Only the reference is stored, so later changes the caller makes to this map are seen by
        // insertBatch; its keys are the same indices used for eventList.
        this.sqlMap = sqlMap;
    }

    public LogConnectionInfo getLogConnectionInfo() {
        return logConnectionInfo;
    }

    public void setLogConnectionInfo(LogConnectionInfo logConnectionInfo) {
        this.logConnectionInfo = logConnectionInfo;
    }

    /** 
     * @Title: writeLog
      * @Description: 1.根据event的类型对应的索引，将event添加到eventList中
      *             2.如果eventList到达批操作的上限，将其持久化到数据库
      * @param index event的类型所对应的索引
      * @param obj 日志操作事件
      * @return boolean 该事件是否成功写入
      *                 true:成功
      *                 false：批量写入数据库失败
     */
    @Override
    protected boolean writeLog(Integer index, Object obj, boolean needBackUp) {
        ArrayList<BaseDbLogEvent> list = eventList.get(index);
        // The cast throws ClassCastException if obj is not a BaseDbLogEvent.
        list.add((BaseDbLogEvent)obj);
        // With the default size of 10, the tenth event for an index triggers insertBatch, which
        // empties the list, so the eleventh starts a new batch; true below means only that the
        // event was queued.
        if (number <= list.size()) {
            return this.insertBatch(index, list, needBackUp, false);
        }
        return true;
    }

    /** 
     * @Title: flushLog
      * @Description: 用于flush操作，
      * 1.遍历每种日志类型的事件队列
      * 2.将不为空的队列持久化 如是队列为空，那执行还原队列操作
      * @param needBackUp
      * @param isInterrupt 表示是正常的flush还是case by case中断的flush
      *                  true:中断Flush
      *                  false: 正常的Flush
     */
    @Override
    protected void flushLog(boolean needBackUp, boolean isInterrupt) {
        // Each non-empty list is written even below the batch size, and isInterrupt is passed on,
        // so an interrupted flush backs up failed events even when needBackUp is false.
        for (int i = 0; i < eventList.size(); i++) {
            ArrayList<BaseDbLogEvent> list = eventList.get(i);
            if (!list.isEmpty()) {
                this.insertBatch(i, list, needBackUp, isInterrupt);
            } else {
                // Runs once per empty list, so a flush with several empty lists calls restoreQueue
                // several times.
                restoreQueue();
            }
        }
    }

    /** 
     * @Title: insertBatch
      * @Description: 1.根据日志类型对应的index，获取存放该类型对应的批处理数据库的sql字符串和该类型的逻辑名称（用于错误信息的排查）
      * 2.遍历list，获取包含预处理中参数的数组，为预处理的参数赋值，将其添加到批操作释放
      * 3.执行批操作，失败时按需备份事件
      * 4.将list中的event释放，释放动态数组空间
      * 5.关闭数据库连接
      * @param index
      * @param list
      * @param needBackUp
      * @param isInterrupt
      * @return boolean
     */
    private boolean insertBatch(Integer index, List<BaseDbLogEvent> list, boolean needBackUp, boolean isInterrupt) {
        // These exits come before the try, so the finally block does not run and the list keeps
        // its events for a later write or flush.
        if(sqlMap.isEmpty() || null == logConnectionInfo || logConnectionInfo.isInvaildInfo()){
            LOG.error("[dblog] args are invalid");
            return false;
        }
        LogConfigInfo logConfigInfo = sqlMap.get(index);
        // A missing config for the index leaves both values null, and the method then stops at the
        // null-SQL check below.
        String actualSql = null == logConfigInfo ? null : logConfigInfo.getSqlInfo();
        String logDbType = null == logConfigInfo ? null : logConfigInfo.getLogType();
        if (null == actualSql) {
            LOG.error("[dblog] not such index {} for insert", index);
            return false;
        }
        boolean result = true;
        Connection conn = null;
        PreparedStatement statement = null;
        try {
            conn = BaseDbLogUtil.ConnectDb(logDbType, logConnectionInfo);
            statement = conn.prepareStatement(actualSql);
            for (int i = 0; i < list.size(); i++) {
                BaseDbLogEvent event = list.get(i);
                Object[] objs = event.getArgs();
                // JDBC parameters are 1-based, so args[0] binds to placeholder 1; for example,
                // args {"a", null} set placeholder 1 to "a" and placeholder 2 to SQL NULL typed
                // VARCHAR.
                for (int j = 0; j < objs.length; j++) {
                    if (null != objs[j]) {
                        statement.setObject(j + 1, objs[j]);
                    } else {
                        statement.setNull(j + 1, java.sql.Types.VARCHAR);
                    }
                }
                statement.addBatch();
            }
            // The whole list goes in one executeBatch, so a failure is handled for all its events
            // together.
            statement.executeBatch();
        } catch (SQLException e) {
            result = false;
            LOG.error("[dblog] exception: ", e);
            // Each backed-up entry pairs the event with its index under the keys "index" and
            // "event", so it records which list it came from.
            if (needBackUp || isInterrupt) {
                List<HashMap<String, Object>> logList = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < list.size(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("index", index);
                    map.put("event", list.get(i));
                    logList.add(map);
                }
                backupQueue(logList);
            }
        } catch (ClassNotFoundException | RuntimeException e) {
            result = false;
            LOG.error("exception: ", e);
            if (needBackUp || isInterrupt) {
                List<HashMap<String, Object>> logList = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < list.size(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("index", index);
                    map.put("event", list.get(i));
                    logList.add(map);
                }
                backupQueue(logList);
            }
        } finally {
            // Events are cleared and the list emptied whatever the outcome, so a failed batch is
            // not kept in the list; only the backup, when requested, holds it.
            for (int i = 0; i < list.size(); i++) {
                BaseDbLogEvent event = list.get(i);
                event.clear();
            }
            list.clear();
            // conn stays null when ConnectDb threw, so close is skipped.
            if (null != conn){
                try {
                	conn.close();
                } catch (SQLException e) {
                	LOG.error("[dblog] exception: ", e);
                }
            }
            // restoreQueue follows only a successful batch during a normal write with backup
            // enabled.
            if (true == result && true == needBackUp && false == isInterrupt) {
                this.restoreQueue();
            }
            // Because the return is inside finally, the caller always gets this flag: false after
            // any caught failure, true otherwise.
            return result;
        }

    }
}

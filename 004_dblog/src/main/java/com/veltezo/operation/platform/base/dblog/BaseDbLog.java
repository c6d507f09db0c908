/*
 * Static entry point for database logging. start reads /dblog.properties from the classpath,
 * builds connection info, a level threshold per log type, and tables of insert and select SQL
 * keyed by index 0 to 9, then creates the query helper and one writer; stop discards the writer so
 * a later start builds a fresh one. The level methods all go through log, which maps the index to
 * a log type, filters by that type's threshold, and offers an index/event map to the shared queue
 * for the background writer. query delegates to the select helper built at start. start and stop
 * hold the class lock, but log reads writer without it.
 */
package com.veltezo.operation.platform.base.dblog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库日志相关操作，包括日志打印功能，日志查询功能，后台写日志线程启动，停止等
 * 
 */
public class BaseDbLog {

    // 写日志线程
    private static volatile BaseDbLogWriter writer = null;
    // 查询日志类
    private static BaseDbLogQuery query = null;
    private static final Logger LOG = LoggerFactory.getLogger(BaseDbLog.class);
    
    /**
     * Number of indices scanned per log type for select keys, and the upper bound query checks.
     */
    private static final int DBLOG_MAX_NUM_SELECT = 10;
    /**
     * Number of indices scanned per log type for insert keys, and the upper bound log checks.
     */
    private static final int DBLOG_MAX_NUM_INSERT = 10;
    
    /**
     * These labels build the property keys, e.g. program_level or sql_insert_program_3, and name
     * the types that BaseDbLogUtil maps to port offsets.
     */
    private static String[] logTypeLabelArray = new String[] {
        "operate", 
        "procedure",
        "program",
        "communication"
    };
    
    /**
     * 启动数据库日志写线程, 以catalina.base路径的logs文件夹作为路径参数
     */
    public static void start() {
        // If catalina.base is unset the concatenation yields "null/logs"; start(String) does not
        // use the path either way.
        String basePath = System.getProperty("catalina.base") + "/logs";
        start(basePath);
    }
    
    
    /**
     * 启动数据库日志写线程, 同时指定路径
     * @param path 指定的路径（当前未使用）
     */
    public static synchronized void start(String path) {
        // A call while a writer exists does nothing, so new configuration takes effect only after
        // stop.
        if (null == writer) {
            LOG.info("[dblog] start the log thread");
            Properties prop = new Properties();
            InputStream fis = null;
            int size = DBLOG_MAX_NUM_INSERT;
            LogConnectionInfo logConnectionInfo = new LogConnectionInfo();
            long timeout = 10000L;
            
            // insert/select语句的map索引（key为索引，value为操作语句）
            HashMap<Integer, LogConfigInfo> selectMap = new HashMap<Integer, LogConfigInfo>();
            HashMap<Integer, LogConfigInfo> insertMap = new HashMap<Integer, LogConfigInfo>();
            try {
                // 从配置文件中加载配置信息，具体格式可见dblog.properties配置文件的例子
                fis = BaseDbLog.class.getResourceAsStream("/dblog.properties");
                if (null != fis) {
                    prop.load(fis);
                    // num defaults to 10 and reaches the writer through setNum.
                    size = Integer.parseInt(prop.getProperty("num", "10"));
                    logConnectionInfo.setDriver(prop.getProperty("driver"));
                    String ip = prop.getProperty("ip");
                    if (null != ip) {
                        // A comma-separated list such as "a,b" becomes the host array that
                        // ConnectDb tries in order.
                        logConnectionInfo.setIp(ip.split(","));
                    }
                    logConnectionInfo.setOptionInfo(prop.getProperty("option_info"));
                    logConnectionInfo.setPassword(prop.getProperty("password"));
                    logConnectionInfo.setPort(prop.getProperty("port"));
                    logConnectionInfo.setUser(prop.getProperty("user"));
                    // A missing "time" keeps the 10000 ms default; a value outside 1000 to 100000
                    // is reset later by setTimeout.
                    timeout = Long.parseLong(prop.getProperty("time", String.valueOf(timeout)));
                    
                    
                    String key = null;
                    String insert = null;
                    String dbLogLevelKey = null;
                    String dbLogLevelStr = null;
                    Integer dbLogLevel = null;
                    LogConfigInfo logConfigInfo = null;
                    int index = 0;
                    
                    for (int typeIndex = 0; typeIndex < logTypeLabelArray.length; typeIndex++) {
                        key = "sql_insert_" + logTypeLabelArray[typeIndex] + "_";
                        dbLogLevelKey = logTypeLabelArray[typeIndex] + "_level";
                        dbLogLevelStr = prop.getProperty(dbLogLevelKey);
                        // A type with no _level key gets no threshold here, and log drops every
                        // event of that type unless an earlier start stored one.
                        if (null != dbLogLevelStr) {
                            dbLogLevel = BaseDbLogUtil.logLevelLabelIndexMap.get(dbLogLevelStr.toLowerCase());
                            if (null != dbLogLevel) {
                                BaseDbLogUtil.logTypeLogLevelMap.put(logTypeLabelArray[typeIndex], dbLogLevel);
                            } else {
                                LOG.error("The {}_level is invaild. its value is : {}",
                                        logTypeLabelArray[typeIndex], dbLogLevelStr);
                                // 无效配置时使用info等级
                                BaseDbLogUtil.logTypeLogLevelMap.put(logTypeLabelArray[typeIndex], DbLogType.INFO_LEVEL);
                            }
                        }
                        
                        // Keys sql_insert_<type>_0 to _9 are read; each hit stores the SQL in
                        // insertMap and records the index's type, which log later uses to find the
                        // threshold.
                        for (index = 0; index < DBLOG_MAX_NUM_INSERT; index++) {
                            String keyIndex = key + index;
                            insert = prop.getProperty(keyIndex);
                            if (null != insert) {
                                logConfigInfo = new LogConfigInfo(insert, logTypeLabelArray[typeIndex]);
                                insertMap.put(index, logConfigInfo);
                                BaseDbLogUtil.indexLogTypeMap.put(index, logTypeLabelArray[typeIndex]);
                            }
                        }
                    }
                    String select = null;
                    // Select keys follow the same pattern, sql_select_<type>_0 to _9, and query
                    // picks them by that index.
                    for (int typeIndex = 0; typeIndex < logTypeLabelArray.length; typeIndex++) {
                        key = "sql_select_" + logTypeLabelArray[typeIndex] + "_";
                        for (index = 0; index < DBLOG_MAX_NUM_SELECT; index++) {
                            String keyIndex = key + index;
                            select = prop.getProperty(keyIndex);
                            if (null != select) {
                                logConfigInfo = new LogConfigInfo(select, logTypeLabelArray[typeIndex]);
                                selectMap.put(index, logConfigInfo);
                            }
                        }
                    }
                    
                    
                    
                } else {
                    LOG.error("[dblog] can not find configuration file");
                    // Without the file neither a writer nor a query helper is created, so log
                    // silently discards events and query returns null.
                    return;
                }
            } catch (IOException e) {
                // A read failure is logged and setup goes on with whatever was loaded; the
                // validity check below decides whether to start.
                LOG.error("[dblog] exception: ", e);
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        LOG.error("[dblog] exception: ", e);
                    }
                }
            }
            // Startup needs at least one insert statement and connection info that passes its own
            // validity check.
            if (insertMap.isEmpty() || null == logConnectionInfo || logConnectionInfo.isInvaildInfo()) {
                LOG.error("[dblog] configuration is invalid");
                return;
            }
            
            // 启动查询功能
            query = new BaseDbLogQuery(logConnectionInfo, selectMap);
            
            writer = new BaseDbLogWriter();
            writer.setNum(size);
            writer.setLogConnectionInfo(logConnectionInfo);
            writer.setTimeout(timeout);
            // 将配置文件的sql语句设置到writer中
            writer.setSql(insertMap);
            // The writer is assigned before start runs, so a concurrent log call may see it and
            // offer to the shared queue, which start then reads.
            writer.start();
        }
    }
   
    /**
     * 停止数据库日志写线程
     */
    public static synchronized void stop() {
        if (null != writer) {
            LOG.info("[dblog] stop the log thread");
            // The writer's stop drains the queue into its backup, so entries still queued here are
            // backed up instead of written.
            writer.stop();
            writer = null;
        }
    }
    
    /********** 按照日志类型分类打印日志的方法 **********/
    /**
     * 以TRACE等级打印日志
     * @param index 日志类型索引
     * @param baseDbLogEvent 日志事件封装类
     */
    public static void trace(int index, BaseDbLogEvent baseDbLogEvent) {
        log(index, DbLogType.TRACE_LEVEL, baseDbLogEvent);
    }
    
    /**
     * 以DEBUG等级打印日志
     * @param index 日志类型索引
     * @param baseDbLogEvent 日志事件封装类
     */
    public static void debug(int index, BaseDbLogEvent baseDbLogEvent) {
        log(index, DbLogType.DEBUG_LEVEL, baseDbLogEvent);
    }
    
    /**
     * 以INFO等级打印日志
     * @param index 日志类型索引
     * @param baseDbLogEvent 日志事件封装类
     */
    public static void info(int index, BaseDbLogEvent baseDbLogEvent) {
        log(index, DbLogType.INFO_LEVEL, baseDbLogEvent);
    }
    
    /**
     * 以WARN等级打印日志
     * @param index 日志类型索引
     * @param baseDbLogEvent 日志事件封装类
     */
    public static void warn(int index, BaseDbLogEvent baseDbLogEvent) {
        log(index, DbLogType.WARN_LEVEL, baseDbLogEvent);
    }
    
    /**
     * 以ERROR等级打印日志
     * @param index 日志类型索引
     * @param baseDbLogEvent 日志事件封装类
     */
    public static void error(int index, BaseDbLogEvent baseDbLogEvent) {
        log(index, DbLogType.ERROR_LEVEL, baseDbLogEvent);
    }
    
    /**
     * 以log打印日志，传递以DbLogEvent为基类的日志处理过的日志对象供写入
     * 具体打印日志的做法是将日志放置到队列中，由后台的日志写线程进行异步的写入处理
     * @param index 日志类型索引
     * @param logLevel 日志等级
     * @param event 日志事件封装类
     */
    private static void log(int index, int logLevel, BaseDbLogEvent event) {
        String logType = BaseDbLogUtil.indexLogTypeMap.get(index);
        if (null == logType) {
            return;
        }
        Integer effectLogLevel = BaseDbLogUtil.logTypeLogLevelMap.get(logType);
        if (null == effectLogLevel) {
            return;
        }
        // An event passes only when its level is at least the type's threshold; with a threshold
        // equal to INFO_LEVEL, an info call passes and any level below it is dropped.
        if (effectLogLevel <= logLevel) {
            // One read of the writer, so a stop() on another thread cannot clear it mid-call.
            BaseDbLogWriter writer = BaseDbLog.writer;
            // index must be 0 to 9, matching the insert keys read at start; outside that range, or
            // with no writer, the event is logged as an error and dropped.
            if (null == writer || DBLOG_MAX_NUM_INSERT <= index
                    || 0 > index) {
                LOG.error("[dblog] can not log due to {} or {}", writer, index);
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("index", index);
                map.put("event", event);
                // Once the writer's executor is shut down, the entry goes to backupQueue instead
                // of the shared queue.
                if (!writer.isTerminated()) {
                    // The offer result is ignored; with an Integer.MAX_VALUE capacity it fails
                    // only if that many entries are already waiting.
                    BaseDbLogQueues.getQueue().offer(map);
                } else {
                    writer.backupQueue(map);
                }
            }
        }
    }
    
    /**
     * 查询操作
     * <br>根据传入的查询参数，执行查询操作
     * @param index 查询的位置
     * @param args 查询的参数
     * @return 查询后的结果
     */
    public static List<HashMap<String, Object>> query(int index, Object... args) {
        // Only the upper bound is checked here; a negative or unconfigured index is looked up by
        // the helper, which returns null when no statement is found.
        if (DBLOG_MAX_NUM_SELECT > index && null != query) {
            return query.select(index, args);
        } else {
            LOG.error("[dblog] can not select {} of {}", index, query);
            return null;
        }
        
    }
    
    /**
     * 默认索引（0）的查询操作
     * <br>根据传入的查询参数，执行查询操作
     * @param args 查询的参数
     * @return 查询后的结果
     */
    public static List<HashMap<String, Object>> query(Object... args) {
        // Uses the statement read from a sql_select_<type>_0 key.
        return query(0, args);
    }


}

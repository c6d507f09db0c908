/*
 * Static tables filled when the class loads map type labels to port offsets and level labels to
 * numbers both ways; two further maps are filled by BaseDbLog.start and read on every log call:
 * each type's threshold and each insert index's type. ConnectDb builds one MySQL JDBC URL per
 * configured host from the host, the configured port plus the type's offset, a database named
 * <type>_dblog, and the option string. It tries the host that last succeeded first, then every
 * host in order, and stores the index of the one that worked in the connection info.
 */
package com.veltezo.operation.platform.base.dblog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库日志工具封装类
 * 
 */
public final class BaseDbLogUtil {
    public static final Logger LOG = LoggerFactory.getLogger(BaseDbLogUtil.class);
    // 日志类型对应的端口偏移号
    protected static HashMap<String, Integer> logTypePortIndexMap = new HashMap<String, Integer>();
    // 日志等级标签-索引映射
    protected static HashMap<String, Integer> logLevelLabelIndexMap = new HashMap<String, Integer>();
    // 日志等级索引-标签映射
    protected static HashMap<Integer, String> logLevelIndexLabelMap = new HashMap<Integer, String>();
    // 不同日志类型有效等级
    protected static ConcurrentHashMap<String, Integer> logTypeLogLevelMap = new ConcurrentHashMap<String, Integer>();
    // 索引-日志类型对照map
    protected static HashMap<Integer, String> indexLogTypeMap = new HashMap<Integer, String>();
    
    
    // mysql协议的前缀字符串
    private static final String MYSQL_PROTOCOL_PREFIX = "jdbc:mysql://";
    static {
        logTypePortIndexMap.put("operate", DbLogType.INDEX_OPERATE_LOG);
        logTypePortIndexMap.put("procedure", DbLogType.INDEX_PROCEDURE_LOG);
        logTypePortIndexMap.put("program", DbLogType.INDEX_PROGRAM_LOG);
        logTypePortIndexMap.put("communication", DbLogType.INDEX_COMMUNICATION_LOG);
        logLevelLabelIndexMap.put("debug", DbLogType.DEBUG_LEVEL);
        logLevelLabelIndexMap.put("warn", DbLogType.WARN_LEVEL);
        logLevelLabelIndexMap.put("info", DbLogType.INFO_LEVEL);
        logLevelLabelIndexMap.put("error", DbLogType.ERROR_LEVEL);
        logLevelLabelIndexMap.put("trace", DbLogType.TRACE_LEVEL);
        logLevelIndexLabelMap.put(DbLogType.DEBUG_LEVEL, "debug");
        logLevelIndexLabelMap.put(DbLogType.WARN_LEVEL, "warn");
        logLevelIndexLabelMap.put(DbLogType.INFO_LEVEL, "info");
        logLevelIndexLabelMap.put(DbLogType.ERROR_LEVEL, "error");
        logLevelIndexLabelMap.put(DbLogType.TRACE_LEVEL, "trace");
        
        
    }
    protected static Connection ConnectDb(String logType, LogConnectionInfo logConnectionInfo) 
            throws ClassNotFoundException, SQLException  {
        Connection conn = null;
        // Loads the configured driver class; a wrong name throws ClassNotFoundException to the
        // caller.
        Class.forName(logConnectionInfo.getDriver());
        // 不含ip的连接url，可能被尝试多次
        String url = buildUrlWithoutIP(logType, logConnectionInfo);
        String[] ips = logConnectionInfo.getIp();
        StringBuffer sb = new StringBuffer();
        // -1 means no host has connected yet, or every host failed on the last full pass.
        int lastSuccessIndex = logConnectionInfo.getLastSuccessIPIndex();
        // 先尝试上次能取得连接的ip
        if (-1 < lastSuccessIndex && ips.length > lastSuccessIndex) {
          // 组成connectionUrl
          sb.append(MYSQL_PROTOCOL_PREFIX).append(ips[lastSuccessIndex]).append(url);
          try {
              // A failure here is swallowed; the full pass below starts again from index 0 and may
              // retry this same host.
              conn = DriverManager.getConnection(sb.toString(), logConnectionInfo.getUser(), logConnectionInfo.getPassword());
          } catch (SQLException e) {
              // 失败时不抛出异常，下面继续按顺序尝试所有ip
          }
      }
      // 如果上次取得connection失败，则按顺序去取，这次如果最后一次失败了，则抛出异常
      if (null == conn) {
          int len = ips.length;
          for (int i = 0; i < len; i++) {
              // The buffer is shared with the first attempt, so it is cleared before each URL is
              // built.
              sb.setLength(0);
              sb.append(MYSQL_PROTOCOL_PREFIX).append(ips[i]).append(url);
              try {
                  conn = DriverManager.getConnection(sb.toString(), logConnectionInfo.getUser(), logConnectionInfo.getPassword());
                  logConnectionInfo.setLastSuccessIPIndex(i);
                  return conn;
              } catch (SQLException e) {
                  // Only the last host's exception is rethrown, after the remembered index is
                  // reset to -1; failures on earlier hosts are dropped.
                  if (i == len - 1) {
                      logConnectionInfo.setLastSuccessIPIndex(-1);
                      LOG.error("[BaseDbLogUtil] connectDb createConnection error tried all ips. {}", e);
                      // 抛出异常
                      throw e;
                  }
              }
          }
      }
      // Reached when the remembered host connected, or when the host array is empty, in which case
      // conn is still null.
      return conn;
    }
    
    /**
     * buildUrlWithoutIP 在给定的参数情况下构建动态没有ip的sqlurl
     * @param logType 日志类型
     * @param logConnectionInfo 数据库连接信息
     * @return 动态没有ip的sqlurl
     */
    protected static String buildUrlWithoutIP(String logType, LogConnectionInfo logConnectionInfo) {
        StringBuilder url = new StringBuilder();
        // 将端口号转为数字计算
        Integer realDbPort = Integer.valueOf(logConnectionInfo.getPort()) + logTypePortIndexMap.get(logType);
        // 动态拼装得到url
        url.append(":");
        url.append(realDbPort);
        url.append("/");
        url.append(logType);
        url.append("_dblog");
        url.append("?");
        url.append(logConnectionInfo.getOptionInfo());
        // The result, such as :3308/program_dblog?<options>, is appended directly after the host;
        // a null option string appears as "null".
        return url.toString();
    }

   
}

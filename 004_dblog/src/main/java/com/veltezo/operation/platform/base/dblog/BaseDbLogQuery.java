/*
 * Runs a configured select: it looks up the SQL by index, opens a connection for that statement's
 * log type through BaseDbLogUtil.ConnectDb, binds the arguments in order, and copies every row
 * into a map keyed by column name. A new connection is opened and closed on each call. SQL and
 * driver errors are logged, not thrown; the method then returns the list built so far, which is
 * null if the failure came before the query ran.
 */
package com.veltezo.operation.platform.base.dblog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志查询的封装类
 * 
 */
class BaseDbLogQuery {
    protected static final Logger LOG = LoggerFactory.getLogger(BaseDbLogQuery.class);
    // 查询用的数据库链接信息
    private LogConnectionInfo logConnectionInfo;
    // 任意参数的查询语句
    private HashMap<Integer, LogConfigInfo> selectMap;
    
    // 构造方法，传递数据库连接信息及查询语句
    BaseDbLogQuery(LogConnectionInfo logConnectionInfo, HashMap<Integer, LogConfigInfo> map) {
        this.logConnectionInfo = logConnectionInfo;
        this.selectMap = map;
    }
    
    /**
     * 查询操作
     * <br>1：根据索引查询配置文件里面的select语句
     * <br>2：根据传入的查询参数，执行查询操作
     * @param index 查询SQL在配置文件的索引
     * @param args 查询的参数
     * @return 查询后的结果
     */
    List<HashMap<String, Object>> select(int index, Object... args) {
        LogConfigInfo sqlLogConfigInfo = null;
        if (null == selectMap) {
            LOG.error("[dblog] select map is null");
            return null;
        }
        sqlLogConfigInfo = selectMap.get(index);
        
        // 当select语句为null时，则不进行查询并返回
        if (null == sqlLogConfigInfo || sqlLogConfigInfo.isInvaildInfo()) {
            LOG.error("[dblog] not such select for index: {} ", index);
            return null;
        }
        Connection conn = null;
        List<HashMap<String, Object>> list = null;
        try {
            // The statement's log type chooses the port offset and the database name in the
            // connection URL.
            conn = BaseDbLogUtil.ConnectDb(sqlLogConfigInfo.getLogType(), logConnectionInfo);
            PreparedStatement statement = conn.prepareStatement(sqlLogConfigInfo.getSqlInfo());
            // Arguments bind to placeholders 1 to n in order; a null argument is bound as SQL NULL
            // typed VARCHAR.
            for (int num = 0; num < args.length; num++) {
                if (null != args[num]) {
                    statement.setObject(num + 1, args[num]);
                } else {
                    statement.setNull(num+1, Types.VARCHAR);
                }
            }
           
            ResultSet rs = statement.executeQuery();
            if (null != rs) {
                // 采用HashMap作为查询后的结果集封装列表
                ResultSetMetaData md = rs.getMetaData();
                int columnCount = md.getColumnCount();
                list = new ArrayList<HashMap<String, Object>>();
                HashMap<String, Object> rowData = null;
                while (rs.next()) {
                    // 每行数据以列名为key
                    rowData = new HashMap<String, Object>(columnCount);      
                    for (int count = 1; count <= columnCount; count++) {
                        // Columns with the same name share one key, so only the last one's value
                        // remains in the row map.
                        rowData.put(md.getColumnName(count), rs.getObject(count));
                    }
                    list.add(rowData);
                }
            }
        } catch (SQLException e) {
            LOG.error("[dblog] exception: ", e);
        } catch (ClassNotFoundException e) {
            LOG.error("[dblog] exception: ", e);
        } finally {
            if (null != conn) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    LOG.error("[dblog] exception: ", e);
                }
            }
        }
        // An empty list means the query ran and matched no rows; null means a failure or a missing
        // statement.
        return list;
    }
}

/*
 * Holds one log type's batch SQL and type name, which BaseDbLogWriter reads by index to prepare
 * its statement and open its connection.
 */
package com.veltezo.operation.platform.base.dblog;

public class LogConfigInfo {
    private String sqlInfo;
    private String logType;
    
    public LogConfigInfo(String sqlInfo, String logType){
        this.sqlInfo = sqlInfo;
        this.logType = logType;
    }

    public String getSqlInfo() {
        return sqlInfo;
    }

    public void setSqlInfo(String sqlInfo) {
        this.sqlInfo = sqlInfo;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }
    
    /**
     * True when either field is null; empty strings count as valid.
     */
    public boolean isInvaildInfo(){
        boolean isInvaild = false;
        if(null == sqlInfo || null == logType){
            isInvaild = true;
        }
        return isInvaild;
    }
}

/*
 * Holds the settings needed to open a log database connection across one or more hosts, and
 * records which host index last worked. isInvaildInfo tells whether enough is set to try
 * connecting at all.
 */
package com.veltezo.operation.platform.base.dblog;

/**
 * 数据库日志连接信息
 */
public class LogConnectionInfo {
    private String driver;

    /**
     * Several hosts may be listed; lastSuccessIPIndex is an index into this array.
     */
    private String[] ip;

    private String port;

    private String user;

    private String password;

    private String optionInfo;

    /** -1 until a connection succeeds */
    private int lastSuccessIPIndex = -1;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String[] getIp() {
        return ip;
    }

    public void setIp(String[] ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOptionInfo() {
        return optionInfo;
    }

    public void setOptionInfo(String optionInfo) {
        this.optionInfo = optionInfo;
    }

    public int getLastSuccessIPIndex() {
        return lastSuccessIPIndex;
    }

    public void setLastSuccessIPIndex(int lastSuccessIPIndex) {
        this.lastSuccessIPIndex = lastSuccessIPIndex;
    }

    /**
     * true when a value needed to connect is missing.
     */
    public boolean isInvaildInfo() {
        // Password and optionInfo are not checked, and neither are the array's elements. So an ip
        // of {null} passes, while an empty array fails.
        return isEmpty(driver) || null == ip || 0 == ip.length || isEmpty(port) || isEmpty(user);
    }

    private static boolean isEmpty(String value) {
        // Trimming makes whitespace-only text count as missing, so "  " is empty here.
        return null == value || value.trim().isEmpty();
    }
}

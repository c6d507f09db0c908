/*
 * Opens JDBC connections using settings read once from db.properties on the class path when the
 * class is initialized. The static block fills url, user and password, and getConnection loads the
 * driver class and asks DriverManager for a new connection on every call. The class also carries
 * TypeRestful and MethodRestful annotations for SampleHandler to describe. test1 and test2 have
 * empty bodies but the same MethodRestful values as getConnection, so a description of this class
 * lists three functions sharing one name and mapping.
 */
package com.veltezo.operation.platform.hogwarts.util;

import com.veltezo.operation.platform.annotation.MethodRestful;
import com.veltezo.operation.platform.annotation.ParamRestful;
import com.veltezo.operation.platform.annotation.ReturnRestful;
import com.veltezo.operation.platform.annotation.TypeRestful;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * dbconnection
 * 获得数据库连接
 *
 */
@TypeRestful(desc = "", author = "Alex_Dev", version = "1.2")
public class DbConnection {
    /**
     * 数据库驱动
     */
    public static final String driver = "com.mysql.jdbc.Driver";

    /**
     * 数据库url
     */
    public static String url = "";

    /**
     * 数据库用户名
     */
    public static String user = "";

    /**
     * 数据库密码
     */
    public static String password = "";

    static {
        Properties p = new Properties();

        try (InputStream in = DbConnection.class.getClassLoader().getResourceAsStream("db.properties")) {
            if (in == null) {
                // Thrown so that a missing file follows the same printed-error path as a read
                // failure, rather than reaching load with a null stream.
                throw new FileNotFoundException("db.properties");
            }
            p.load(in);

            // An IOException, or no db.properties, leaves the fields at their empty defaults and
            // is only printed.
            url = p.getProperty("dburl");
            // getProperty returns null for a key absent from the file, so that field becomes null
            // instead of keeping its empty default.
            user = p.getProperty("user");
            password = p.getProperty("password");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @MethodRestful(
        mapping = "/order/show/", name = "getConnection",
        method = "get|post", desc = "what_how_why", params = { @ParamRestful(desc = "参数1", name = "begin", type = "int"),
            @ParamRestful(desc = "参数2", name = "end", type = "int") },
        returns = @ReturnRestful(type = "3", desc = "lasaplease"), example = "qingqinghebiancao")
    public static Connection getConnection() {
        Connection conn = null;

        try {
            // Loading the driver class registers it with DriverManager before the lookup.
            Class.forName(driver);
            // Opens a new connection on every call; the caller owns it and must close it.
            conn = DriverManager.getConnection(url, user, password);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Null when the driver is missing or the connection fails; both cases are only printed, so
        // callers must check for null.
        return conn;
    }

    @MethodRestful(
        mapping = "/order/show/", name = "getConnection",
        method = "get|post", desc = "what_how_why", params = { @ParamRestful(desc = "参数1", name = "begin", type = "int"),
            @ParamRestful(desc = "参数2", name = "end", type = "int") },
        returns = @ReturnRestful(type = "3", desc = "lasaplease"), example = "qingqinghebiancao")
    public static void test1() {
        return;
    }

    @MethodRestful(
        mapping = "/order/show/", name = "getConnection",
        method = "get|post", desc = "what_how_why", params = { @ParamRestful(desc = "参数1", name = "begin", type = "int"),
            @ParamRestful(desc = "参数2", name = "end", type = "int") },
        returns = @ReturnRestful(type = "3", desc = "lasaplease"), example = "qingqinghebiancao")
    public static void test2() {
        return;
    }
}

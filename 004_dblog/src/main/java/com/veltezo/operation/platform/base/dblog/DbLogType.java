package com.veltezo.operation.platform.base.dblog;

/**
  * @ClassName: DbLogType
  * @Description: db日志类型的常量的依赖的子日志
  * 每次添加日志类型都需要进行如下操作：
  * 1.将其注册为字符串代表的静态变量
  * 2.将其注册为int代表的索引的静态变量
 */
public final class DbLogType {

    /********************* 数据库日志的类别，每次添加类型，都需要修改IndexZZZ ， ZZZLogtype，并且使索引有效*********************/

    /*
     *  每个type的都对应一个索引，从1开始
     */
    protected static final Integer INDEX_OPERATE_LOG = 1;

    /**
     * Indexes run on from 1 without gaps. BaseDbLogWriter keeps ten queues indexed 0 to 9, so a
     * type index used there must stay below 10.
     */
    protected static final Integer INDEX_PROCEDURE_LOG = 2;

    protected static final Integer INDEX_PROGRAM_LOG = 3;
    
    /**
     * Each new type needs both an index here and a string constant below. DbLogLevelService looks
     * the URL segment up without changing its case, so the type string must match the URL exactly.
     */
    protected static final Integer INDEX_COMMUNICATION_LOG = 4;
    /** 数据库日志类别常量， operate 操作流水日志 {@value} */
    protected static final String OPERATE_LOGTYPE = "operate";

    /** 线上日志类别常量 procedure 程序流水日志 {@value} */
    protected static final String PROCEDURE_LOGTYPE = "procedure";

    /** 后台日志类别常量 program 程序报错日志 {@value} */
    protected static final String PROGRAM_LOGTYPE = "program";

    /** 通讯日志类别常量 communication 通讯日志 {@value} */
    protected static final String COMMUNICATION_LOGTYPE = "communication";

    /*********************数据库日志的级别常量*********************/

    /**
     * 0:trace级别的日志输出 1:debug级别的日志输出 2:info级别的日志输出 3:warn级别的日志输出 4:error级别的日志输出
     */

    /** 错误信息日志 4表示error级别的日志输出 {@value} */
    public static final int ERROR_LEVEL = 4;

    /** 警告信息日志 3表示warn级别的日志输出  {@value} */
    public static final int WARN_LEVEL = 3;

    /** 重要信息日志 2表示info级别的日志输出 {@value} */
    public static final int INFO_LEVEL = 2;

    /** 调试信息日志 1表示debug级别的日志输出 {@value} */
    public static final int DEBUG_LEVEL = 1;

    /** 跟踪信息日志 0表示trace级别的日志输出 {@value} */
    public static final int TRACE_LEVEL = 0;

    /** error级别对应的日志输出等级标签 {@value} */
    public static final String ERROR_LEVEL_LABEL = "error";

    /** warn级别对应的日志输出等级标签 {@value} */
    public static final String WARN_LEVEL_LABEL = "warn";

    /** info级别对应的日志输出等级标签 {@value} */
    public static final String INFO_LEVEL_LABEL = "info";

    /** debug级别对应的日志输出等级标签 {@value} */
    public static final String DEBUG_LEVEL_LABEL = "debug";

    /** trace级别对应的日志输出等级标签 {@value} */
    public static final String TRACE_LEVEL_LABEL = "trace";
}

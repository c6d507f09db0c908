/*
 * A plain reply bean for the log level service: a success flag, a numeric error code, a message
 * and any data.
 */
package com.veltezo.operation.platform.base.dblog;

/**
 * 数据库日志等级服务的应答
 */
public class ResponseVo {
    private boolean success;

    /**
     * The tests read 590003 here when the log type or level named in the request is not known.
     */
    private int errorCode;

    private String msg;

    private Object data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

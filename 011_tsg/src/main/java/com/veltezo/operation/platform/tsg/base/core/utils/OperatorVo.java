/*
 * Holds the operator of the current request, a numeric user id that defaults to 0 and a nick name;
 * UserSession keeps one per thread.
 */
package com.veltezo.operation.platform.tsg.base.core.utils;

/**
 * 当前操作员
 */
public class OperatorVo {
    private int userId;

    private String nickName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}

package com.veltezo.operation.platform.llt.util.constants;

/**
 * 任务执行状态, 反馈给调度器
 */
public enum ExecStatus {
    RUNNING("RUNNING"),
    NORMAL("NORMAL"),
    ERROR("ERROR");

    private String name;

    ExecStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

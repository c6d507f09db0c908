package com.veltezo.operation.platform.llt.executor.data;

/**
 * 任务参数模板
 */
public class TspTemplateVo {
}

package com.veltezo.operation.platform.llt.base;

/**
 * 主机
 */
public class HostVo {
}

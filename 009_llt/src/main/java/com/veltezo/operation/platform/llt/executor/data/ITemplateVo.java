package com.veltezo.operation.platform.llt.executor.data;

/**
 * @description 数据类实体接口
 */
public interface ITemplateVo {

    /**
     * 初始化实体Bean对象
     * 
     */
    public Object initExample();

}

/*
 * Process-wide static holder for the consumer's list of service descriptions. All callers share
 * one list reference, which can be replaced wholesale or extended by appending.
 */
package com.veltezo.operation.platform.tsg.client.service;

import java.util.ArrayList;
import java.util.List;

/**
 * ConsumerServiceTree.java
 */
public class ConsumerServiceTree {
    
    private static List<ServiceInfo> ConsumerTree = new ArrayList<ServiceInfo>();
    
    /**
     * 设置ConsumerTree的内容
     * @param list
     */
    public static void setConsumerTree(List<ServiceInfo> list){
        // Keeps the caller's own list, so later changes to it show up here.
        ConsumerTree = list;
    }
    
    /**
     * 获取ConsumerTree的内容
     * @return ConsumerTree
     */
    public static List<ServiceInfo> getConsumerTree(){
        return ConsumerTree;
    }
    
    /**
     * 添加对应服务
     * @param list
     */
    public static void addConsumerTree(List<ServiceInfo> list){
        // Appends to whichever list was set last, so that list must support addAll.
        ConsumerTree.addAll(list);
    }
    
}

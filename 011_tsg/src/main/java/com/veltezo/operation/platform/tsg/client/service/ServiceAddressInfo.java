/*
 * Pairs one service description with its list of server addresses, and can filter that list down
 * to the entries flagged as available.
 */
package com.veltezo.operation.platform.tsg.client.service;

import com.veltezo.operation.platform.tsg.common.TSGProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务信息及其对应的服务地址列表
 */
public class ServiceAddressInfo {
    
    private ServiceInfo serviceInfo;
    
    private List<ServiceAddress> serviceAddressList;
    
    public void setServiceInfo(ServiceInfo sf){
        this.serviceInfo = sf;
    }
    
    public ServiceInfo getServiceInfo(){
        return serviceInfo;
    }
    
    public void setServiceAddressList(List<ServiceAddress> sa){
        this.serviceAddressList = sa;
    }
    
    public List<ServiceAddress> getServiceAddressList(){
        return serviceAddressList;
    }
    
    /**
     * 获取底层可用的机器列表
     * @return
     */
    public List<ServiceAddress> getAvailableServiceAddressList(){
        // Returns null rather than an empty list when there are no addresses or none match, so
        // callers must check for null.
        List<ServiceAddress> ret = null;
        if(serviceAddressList == null || serviceAddressList.isEmpty()){
            return ret;
        }
        for(ServiceAddress serviceAddress : serviceAddressList){
            // Keeps only entries whose flag equals TSGProperties.SERVICE_AVAILABLE, in their
            // original order.
            if(serviceAddress.getAbleFlag() == TSGProperties.SERVICE_AVAILABLE){
                if(ret == null){
                    ret = new ArrayList<ServiceAddress>();
                }
                ret.add(serviceAddress);
            }
        }
        return ret;
    }
}

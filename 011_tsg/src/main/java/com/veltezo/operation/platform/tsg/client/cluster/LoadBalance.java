package com.veltezo.operation.platform.tsg.client.cluster;

import com.veltezo.operation.platform.tsg.client.service.ServiceAddress;
import com.veltezo.operation.platform.tsg.client.service.ServiceAddressInfo;

/**
 * 
 * 负载均衡选择服务器提供者接口
 *
 */
public interface LoadBalance {

    /**
     * 根据服务号标签，负载均衡策略从集群中选择一个服务器
     * 
     * @param sai 服务信息
     * @return 集群
     */
    ServiceAddress getServiceAddress(ServiceAddressInfo sai);
}

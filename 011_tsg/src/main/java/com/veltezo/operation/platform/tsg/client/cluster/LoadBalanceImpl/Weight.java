package com.veltezo.operation.platform.tsg.client.cluster.LoadBalanceImpl;

import com.veltezo.operation.platform.tsg.client.cluster.LoadBalance;
import com.veltezo.operation.platform.tsg.client.service.ServiceAddress;
import com.veltezo.operation.platform.tsg.client.service.ServiceAddressInfo;
import com.veltezo.operation.platform.tsg.common.TSGProperties;

import java.util.List;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 根据服务器权重获取服务提供者算法
 *
 */
public class Weight implements LoadBalance {

    @Override
    public ServiceAddress getServiceAddress(ServiceAddressInfo sai) {
        List<ServiceAddress> list = sai.getServiceAddressList();
        ServiceAddress address = null;
        if (null != list) {
            // 排除不可用服务提供者
            for (int index = list.size() - 1; index >= 0; index--) {
                if (list.get(index).getAbleFlag() != TSGProperties.SERVICE_AVAILABLE) {
                    // Removes from the list returned by the service info, so unavailable providers
                    // drop out of that list itself. Iterates backwards so removals do not shift
                    // unvisited indexes.
                    list.remove(index);
                }
            }
            address = getAddress(list);
        }
        return address;
    }

    /**
     * 获取权重服务
     * 
     * @param weights 服务提供者
     * @return 服务提供者
     */
    private ServiceAddress getAddress(List<ServiceAddress> weights) {
        // 创建一个TreeMap
        TreeMap<Integer, ServiceAddress> treeMap = new TreeMap<Integer, ServiceAddress>();
        // 定义counter来存放用来分类的数字
        int totalCount = 0;

        // Keys are running weight totals, e.g. weights 2,3,5 give keys 2,5,10, so each provider
        // owns a key range as wide as its weight; a zero weight owns none and takes no key.
        for (ServiceAddress weight : weights) {
            // 计算权重重
            totalCount = totalCount + weight.getLoadBalanceWeight();
            // 将int放入treeMap
            if (0 < weight.getLoadBalanceWeight()) {
                treeMap.put(totalCount, weight);
            }

        }
        // 现在count就是整个列表的权重重
        Random rand = new Random();
        // An empty list or all-zero weights leave nothing to pick.
        if (0 >= totalCount) {
            return null;
        }
        int random = rand.nextInt(totalCount);

        // 返回一个包含所有键 > random的部分视图
        SortedMap<Integer, ServiceAddress> portionMap = treeMap.tailMap(random, false);

        // The smallest key above random picks the provider, so each owns as many of the values
        // 0..total-1 as its weight; with keys 2,5,10, random 2 gives key 5.
        return treeMap.get(portionMap.firstKey());
    }
}

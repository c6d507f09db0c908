/*
 * Picks a provider at random from a service's address list, skipping any whose ability flag is not
 * the available value. It draws distinct random indexes until one lands on an available provider
 * or every index has been tried once, and returns null when none is available or the list is
 * empty.
 */
package com.veltezo.operation.platform.tsg.client.cluster.LoadBalanceImpl;

import com.veltezo.operation.platform.tsg.client.cluster.LoadBalance;
import com.veltezo.operation.platform.tsg.client.service.ServiceAddress;
import com.veltezo.operation.platform.tsg.client.service.ServiceAddressInfo;
import com.veltezo.operation.platform.tsg.common.TSGProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 随机获取服务提供者算法
 *
 */
public class RandomLoad implements LoadBalance {

    /**
     * 随机获取服务提供者
     * 
     * @param sai 服务信息
     * @return 服务提供者
     */
    @Override
    public ServiceAddress getServiceAddress(ServiceAddressInfo sai) {

        List<ServiceAddress> list = sai.getServiceAddressList();
        ServiceAddress address = null;
        int size = list.size();

        List<Integer> lastRandom = new ArrayList<Integer>();
        int index;
        Random ran = new Random();
        for (int i = 0; i < size; i++) {
            index = ran.nextInt(size);
            // 如果已经存在 continue
            if (!lastRandom.contains(index)) {
                lastRandom.add(index);
                // 可用性标识为0表示可用
                if (list.get(index % size).getAbleFlag() == TSGProperties.SERVICE_AVAILABLE) {
                    address = list.get(index % size);
                    break;
                }
            } else {
                // A repeated draw is undone by i-- so the loop counts only distinct indexes; with
                // size 3, draws 2, 2, 0, 1 try 2, 0 and 1, then stop.
                i--;
                continue;
            }
        }
        return address;
    }

}

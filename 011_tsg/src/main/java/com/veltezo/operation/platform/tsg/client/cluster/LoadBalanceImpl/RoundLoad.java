/*
 * Chooses providers in turn for each service, keeping the last index handed out per service name
 * in a static map shared by all instances. Each step advances that index under a lock and then
 * checks the provider's ability flag; after as many steps as there are providers with none
 * available, it returns null.
 */
package com.veltezo.operation.platform.tsg.client.cluster.LoadBalanceImpl;

import com.veltezo.operation.platform.tsg.client.cluster.LoadBalance;
import com.veltezo.operation.platform.tsg.client.service.ServiceAddress;
import com.veltezo.operation.platform.tsg.client.service.ServiceAddressInfo;
import com.veltezo.operation.platform.tsg.common.TSGProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 轮询获取服务提供者算法
 *
 */
public class RoundLoad implements LoadBalance {

    /**
     * Keyed by service name only, so every caller for the same name shares one rotation.
     */
    private static Map<String, Integer> lastNumber = new HashMap<String, Integer>();

    private static final ReadWriteLock rwl = new ReentrantReadWriteLock();
    private static final Lock writeLock = rwl.writeLock();

    /**
     * 轮询获取服务提供者
     * 
     * @param sai 服务信息
     * @return 提供者
     */
    @Override
    public ServiceAddress getServiceAddress(ServiceAddressInfo sai) {

        List<ServiceAddress> list = sai.getServiceAddressList();
        int size = list.size();
        String serviceName = sai.getServiceInfo().getName();
        ServiceAddress address = null;
        Integer index = null;
        for (int i = 0; i < size; i++) {
            try {
                // The lock covers just the read, advance and store, so concurrent callers each
                // take a distinct next index but their steps may interleave.
                writeLock.lock();

                index = lastNumber.get(serviceName);
                if (null == index) {
                    index = 0;
                } else {
                    // The remainder by the current size keeps the index in range even if the list
                    // shrank since the last call; with size 3, a stored 2 becomes 0.
                    index = (index.intValue() + 1) % size;
                }
                lastNumber.put(serviceName, index);
            } finally {
                writeLock.unlock();
            }

            // 判断可用性标识，0表示可用
            if (list.get(index).getAbleFlag() == TSGProperties.SERVICE_AVAILABLE) {
                address = list.get(index);
                break;
            }
        }
        return address;

    }

}

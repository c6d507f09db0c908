/*
 * Holds a comma-separated list of host:port registry addresses and parses it on request: the first
 * entry is the master and each later entry is a slave. Each getter re-splits the stored string on
 * every call and rebuilds its result. Entries with no colon, a non-numeric port or port 0 are
 * skipped, and parse failures are logged, not thrown.
 */
package com.veltezo.operation.platform.tsg.client.registry.support;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistryAddress {
    private final static Logger LOG = LoggerFactory.getLogger(RegistryAddress.class);

    // 获取地址
    String address;

    // master注册中心地址
    InetSocketAddress MasterAddress;
    // Slave注册中心地址列表
    List<SocketAddress> SlaveAddressList;

    // 保存注册中心地址，分析在获取时进行
    public RegistryAddress(String address) throws AnalyseAddressException {
        // The list is created once here and reused by every later getSlaveAddressList call.
        SlaveAddressList = new LinkedList<SocketAddress>();
        this.address = address;
    }

    // 获取masterAddress地址
    public SocketAddress getMasterAddress() {
        // Reset first so that an unparsable first entry yields null.
        MasterAddress = null;
        if (null != address && !address.isEmpty()) {
            String[] addresses = address.split(",");
            if (addresses.length >= 1) {
                // The entry is split at its first colon, so "hostA:2181" gives host "hostA" and
                // port "2181".
                int indexOf = addresses[0].indexOf(":");
                if (indexOf != -1) {
                    try {
                        String hostName = addresses[0].substring(0, indexOf);
                        String port = addresses[0].substring(indexOf + 1, addresses[0].length());
                        int portInt = Integer.parseInt(port);
                        // Port 0 counts as unset and leaves the master null. A port above 65535
                        // makes InetSocketAddress throw, and the catch below logs it.
                        if (0 != portInt) {
                            MasterAddress = new InetSocketAddress(hostName, portInt);
                        }
                    } catch (Exception e) {
                        LOG.error("[RegistryAddress][getMasterAddress]", e);
                    }
                }
            }
        }
        return MasterAddress;
    }

    // 获取slaveAddress地址列表
    public List<SocketAddress> getSlaveAddressList() {
        // The same list instance is cleared and refilled on each call, so a list returned earlier
        // changes too.
        SlaveAddressList.clear();
        if (null != address && !address.isEmpty()) {
            String[] addresses = address.split(",");
            if (addresses.length >= 1) {
                // Starts at index 1 because entry 0 is the master. For "a:1,b:2,c:0" only b:2 is
                // added, and a single-entry string gives an empty list.
                for (int index = 1; index < addresses.length; ++index) {
                    int indexOf = addresses[index].indexOf(":");
                    if (indexOf != -1) {
                        try {
                            String hostName = addresses[index].substring(0, indexOf);
                            String port = addresses[index].substring(indexOf + 1, addresses[index].length());
                            int portInt = Integer.parseInt(port);
                            if (0 != portInt) {
                                SlaveAddressList.add(new InetSocketAddress(hostName, portInt));
                            }
                        } catch (Exception e) {
                            LOG.error("[RegistryAddress][getSlaveAddressList]", e);
                        }
                    }
                }
            }
        }
        return SlaveAddressList;
    }
}

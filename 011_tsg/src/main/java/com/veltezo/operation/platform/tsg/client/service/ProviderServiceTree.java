/*
 * Keeps a process-wide static map from service name to that service's description and addresses.
 * Replacing the map takes the write lock, and getMapping takes the read lock, so a lookup sees
 * either the old map or the new one. getMapping resolves a name to its mapping string and returns
 * null, with a log entry, when the name is absent.
 */
package com.veltezo.operation.platform.tsg.client.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ProviderServiceTree.java
 */
public class ProviderServiceTree {
    private final static Logger LOG = LoggerFactory.getLogger(ProviderServiceTree.class);

    private static Map<String, ServiceAddressInfo> ProviderTree = new HashMap<String, ServiceAddressInfo>();

    private static final ReadWriteLock rwl = new ReentrantReadWriteLock();

    private static final Lock readLock = rwl.readLock();
    private static final Lock writeLock = rwl.writeLock();

    /**
     * Installs the caller's map itself, so later changes to it show up here.
     */
    public static void setProviderTree(Map<String, ServiceAddressInfo> map) {
        try {
            writeLock.lock();
            ProviderTree = map;
        } catch (Exception e) {
            LOG.error("[ProviderServiceTree][setProviderTree]",e);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Returns the live map without taking the lock.
     */
    public static Map<String, ServiceAddressInfo> getProviderTree() {
        return ProviderTree;
    }

    public static String getMapping(String serviceName) {
        String mapping = null;
        try {
            readLock.lock();
            // For an unknown name, get returns null and the chained call throws. The catch absorbs
            // that, so the caller just receives null.
            mapping = ProviderTree.get(serviceName).getServiceInfo().getMapping();
        } catch (Exception e) {
            LOG.error("[ProviderTree][getMapping]serviceName: {} Exception: {}", serviceName, e);
        }finally{
            readLock.unlock();
        }
        LOG.debug("[ProviderTree][getMapping] serviceName: {} Mapping: {}", serviceName, mapping);
        return mapping;
    }
}

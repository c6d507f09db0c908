/*
 * Declares one operation, returning the holder that parses registry addresses on request.
 */
package com.veltezo.operation.platform.tsg.client.registry;

import com.veltezo.operation.platform.tsg.client.registry.support.RegistryAddress;

/**
 * 注册服务
 */
public interface RegistryService{
    RegistryAddress getRegistryAddress();
}

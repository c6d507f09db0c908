package com.veltezo.operation.platform.tsg.client.registry.support;

import com.veltezo.operation.platform.tsg.client.registry.RegistryFactory;

/**
 * RegisterFactory抽象类
 */
public abstract class AbstractRegistryFactory implements RegistryFactory {
}

/*
 * Registry factory whose getRegistry returns null, so callers get no Registry instance from it.
 */
package com.veltezo.operation.platform.tsg.client.registry.tsg;

import com.veltezo.operation.platform.tsg.client.registry.Registry;
import com.veltezo.operation.platform.tsg.client.registry.support.AbstractRegistryFactory;

/**
 * Tsg对应的registry工厂
 */
public class TSGCommonRegistryFactory extends AbstractRegistryFactory{
    @Override
    public Registry getRegistry() {
        return null;
    }
}

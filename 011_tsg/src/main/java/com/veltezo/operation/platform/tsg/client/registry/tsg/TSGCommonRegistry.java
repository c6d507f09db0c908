/*
 * Registry built from a RegisterConfig. The constructor wraps the configured address string in a
 * RegistryAddress, and the getter returns that same instance, so the string is parsed only when
 * callers ask it for master or slave addresses.
 */
package com.veltezo.operation.platform.tsg.client.registry.tsg;

import com.veltezo.operation.platform.tsg.client.config.RegisterConfig;
import com.veltezo.operation.platform.tsg.client.registry.support.AbstractRegistry;
import com.veltezo.operation.platform.tsg.client.registry.support.AnalyseAddressException;
import com.veltezo.operation.platform.tsg.client.registry.support.RegistryAddress;

/**
 * tsg对应的register
 */
public class TSGCommonRegistry extends AbstractRegistry{

    private RegistryAddress registryAddress;

    public TSGCommonRegistry(RegisterConfig rc) throws AnalyseAddressException {
        registryAddress = new RegistryAddress(rc.getRegistryAddress());
    }

    @Override
    public RegistryAddress getRegistryAddress() {
        return registryAddress;
    }
}

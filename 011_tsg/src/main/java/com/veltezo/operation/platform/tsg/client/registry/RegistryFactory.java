/*
 * Declares a factory contract whose single operation hands out a Registry.
 */
package com.veltezo.operation.platform.tsg.client.registry;

/**
 * Registry工厂
 */
public interface RegistryFactory {

   Registry getRegistry();
    
}

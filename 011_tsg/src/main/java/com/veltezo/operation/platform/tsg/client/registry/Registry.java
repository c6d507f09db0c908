/*
 * Defines the registry type as the registry service contract, adding nothing.
 */
package com.veltezo.operation.platform.tsg.client.registry;

public interface Registry extends RegistryService{}

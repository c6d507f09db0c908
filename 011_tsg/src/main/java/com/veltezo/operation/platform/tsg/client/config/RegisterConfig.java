/*
 * Holds the registry address string exactly as given, with no trimming or checks.
 */
package com.veltezo.operation.platform.tsg.client.config;

public class RegisterConfig {
    private String registryAddress;

    public void setRegistryAddress(String radd) {
        this.registryAddress = radd;
    }

    public String getRegistryAddress() {
        return this.registryAddress;
    }
}

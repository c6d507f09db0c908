package com.veltezo.operation.platform.tsg.client.registry.support;

import com.veltezo.operation.platform.tsg.client.registry.Registry;

/**
 * Register抽象类
 */
public abstract class AbstractRegistry implements Registry{
}

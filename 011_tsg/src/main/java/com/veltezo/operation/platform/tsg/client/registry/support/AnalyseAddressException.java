/*
 * Checked exception that carries only a message string; the registry address constructors declare
 * it.
 */
package com.veltezo.operation.platform.tsg.client.registry.support;

public class AnalyseAddressException extends Exception {

    // 序列化版本号
    static final long serialVersionUID = -3387516993124229947L;

    public AnalyseAddressException(String error){
        super(error);
    }
}

/*
 * Lets a client-id generator be set as a bean property. The setter keeps its own reference and
 * passes the same generator to the parent's setClientIdGenerator.
 */
package com.veltezo.operation.platform.base.amq;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.util.IdGenerator;

/**
 * <p>描述信息:activeMQ连接工厂</p>
 */
public class AMQCommonConnectionFactory extends ActiveMQConnectionFactory {

    private IdGenerator userClientIdGenerator;

    public void setUserClientIdGenerator(IdGenerator userClientIdGenerator) {
        this.userClientIdGenerator = userClientIdGenerator;
        setClientIdGenerator(userClientIdGenerator);
    }

}

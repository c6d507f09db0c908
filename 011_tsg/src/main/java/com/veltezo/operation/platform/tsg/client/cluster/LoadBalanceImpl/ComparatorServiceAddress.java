/*
 * Supplies the sort order a load balancer can use to try heavier-weighted service addresses first.
 */
package com.veltezo.operation.platform.tsg.client.cluster.LoadBalanceImpl;

import com.veltezo.operation.platform.tsg.client.service.ServiceAddress;

import java.util.Comparator;

// Orders addresses by load balance weight, highest first
public class ComparatorServiceAddress implements Comparator {
    public int compare (Object first , Object second){
        // Both arguments must be ServiceAddress instances, or the cast throws ClassCastException.
        ServiceAddress lm1 = (ServiceAddress) first;
        ServiceAddress lm2 = (ServiceAddress) second;
        // A smaller first weight returns 1, reversing natural order: weights 5 and 3 give -1, so 5
        // sorts first.
        if (lm1.getLoadBalanceWeight() < lm2.getLoadBalanceWeight()) {
            return 1 ;
        }
        else if (lm1.getLoadBalanceWeight() == lm2.getLoadBalanceWeight()){
            return 0;
        } else {
            return -1;
        }
    }
}

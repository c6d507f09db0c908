/*
 * Holds one group-name and type pair built by IntervalNumericalConfig; NumericalCache.refreshCache
 * resolves the name through IntervalGroup.nameOf and queries the client for each pair.
 */
package com.veltezo.operation.platform.tbs.numerical.manager;

/**
 * 功能描述：编号定义类
 * 
 */
public class NumericalDefinition {
      
      private String intervalGroup;

      private Integer intervalType;
      
      public String getIntervalGroup() {
            return intervalGroup;
      }

      public void setIntervalGroup(String intervalGroup) {
            this.intervalGroup = intervalGroup;
      }

      public Integer getIntervalType() {
            return intervalType;
      }

      public void setIntervalType(Integer intervalType) {
            this.intervalType = intervalType;
      }

}

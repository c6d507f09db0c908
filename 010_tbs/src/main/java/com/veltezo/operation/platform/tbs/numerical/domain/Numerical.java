/*
 * Plain data holder for one number row: the number itself, its interval group and type as
 * integers, and a used flag. NumericalServiceImpl writes rows with used 0 when filling an interval
 * and sets used 1 when handing a number out.
 */
package com.veltezo.operation.platform.tbs.numerical.domain;

/**
 * 编号
 */
public class Numerical {

    private Long numerical;

    private Integer intervalGroup;

    private Integer intervalType;

    private Integer used;

    public Long getNumerical() {
        return numerical;
    }

    public void setNumerical(Long numerical) {
        this.numerical = numerical;
    }

    public Integer getUsed() {
        return used;
    }

    public void setUsed(Integer used) {
        this.used = used;
    }

    public Integer getIntervalGroup() {
        return intervalGroup;
    }

    public void setIntervalGroup(Integer intervalGroup) {
        this.intervalGroup = intervalGroup;
    }

    public Integer getIntervalType() {
        return intervalType;
    }

    public void setIntervalType(Integer intervalType) {
        this.intervalType = intervalType;
    }

}

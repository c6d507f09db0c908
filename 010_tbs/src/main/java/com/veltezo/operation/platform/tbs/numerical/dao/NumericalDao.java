/*
 * Data access for individual number records, which are looked up by number, group and type within
 * a min–max range, inserted in bulk, or updated selectively.
 */
package com.veltezo.operation.platform.tbs.numerical.dao;

import com.veltezo.operation.platform.tbs.numerical.domain.Numerical;

import java.util.Collection;

import org.apache.ibatis.annotations.Param;

public interface NumericalDao {

    /**
     * 校验编号
     */
    Numerical selectByNumerical(Long numerical, Integer intervalGroup, Integer intervalType);

    Long selectMinUnusedForLock(@Param("min")Long min, @Param("max")Long max, @Param("intervalGroup")Integer intervalGroup, @Param("intervalType")Integer intervalType);
    
    Long selectMaxUnused(@Param("min")Long min, @Param("max")Long max, @Param("intervalGroup")Integer intervalGroup, @Param("intervalType")Integer intervalType);
    
    /**
     * Returns the count reported by the insert statement.
     */
    int batchInsert(@Param("list")Collection<Numerical> list);
    
    int updateByPrimaryKeySelective(Numerical record);
}

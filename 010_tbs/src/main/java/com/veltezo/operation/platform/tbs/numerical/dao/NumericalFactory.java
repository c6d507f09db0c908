/*
 * Implements NumericalDao through a MyBatis SqlSessionTemplate. Each method calls a mapped
 * statement whose id is the NumericalDao interface name plus the method name, and passes either a
 * parameter map or the record itself. The template comes in through the setter and must be set
 * before any query runs.
 */
package com.veltezo.operation.platform.tbs.numerical.dao;

import com.veltezo.operation.platform.tbs.numerical.domain.Numerical;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.mybatis.spring.SqlSessionTemplate;

public class NumericalFactory implements NumericalDao {

    private SqlSessionTemplate sqlSessionTemplate;
    @Override
    public Long selectMinUnusedForLock(Long min, Long max, Integer intervalGroup, Integer intervalType) {
        // The map keys must match the parameter names used in the mapped statement, which are the
        // same names as the @Param values on NumericalDao.
        Map<String, Object> params = new HashMap<String,Object>();
        params.put("min", min);
        params.put("max", max);
        params.put("intervalGroup", intervalGroup);
        params.put("intervalType",intervalType);
        
        // selectOne returns null when no row matches and throws if more than one row comes back.
        return sqlSessionTemplate.selectOne("com.veltezo.operation.platform.tbs.numerical.dao.NumericalDao.selectMinUnusedForLock", params);
    }
    @Override
    public int batchInsert(Collection<Numerical> list) {
        // The collection itself is the statement parameter, not a named map.
        return sqlSessionTemplate.insert("com.veltezo.operation.platform.tbs.numerical.dao.NumericalDao.batchInsert", list);
    }
    @Override
    public int updateByPrimaryKeySelective(Numerical record) {
        // Returns the number of rows the update affected.
        return sqlSessionTemplate.update("com.veltezo.operation.platform.tbs.numerical.dao.NumericalDao.updateByPrimaryKeySelective", record);
    }
    
    public SqlSessionTemplate getSqlSessionTemplate() {
        return sqlSessionTemplate;
    }
    public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
        this.sqlSessionTemplate = sqlSessionTemplate;
    }
    @Override
    public Long selectMaxUnused(Long min, Long max, Integer intervalGroup, Integer intervalType) {
        Map<String, Object> params = new HashMap<String,Object>();
        params.put("min", min);
        params.put("max", max);
        params.put("intervalGroup", intervalGroup);
        params.put("intervalType",intervalType);
        return sqlSessionTemplate.selectOne("com.veltezo.operation.platform.tbs.numerical.dao.NumericalDao.selectMaxUnused", params);
    }

    @Override
    public Numerical selectByNumerical(Long numerical, Integer intervalGroup, Integer intervalType) {
        // This lookup uses the exact number with group and type, with no min or max bounds.
        Map<String, Object> params = new HashMap<String,Object>();
        params.put("numerical", numerical);
        params.put("intervalGroup", intervalGroup);
        params.put("intervalType",intervalType);
        return sqlSessionTemplate.selectOne("com.veltezo.operation.platform.tbs.numerical.dao.NumericalDao.selectByNumerical", params);
    }
}

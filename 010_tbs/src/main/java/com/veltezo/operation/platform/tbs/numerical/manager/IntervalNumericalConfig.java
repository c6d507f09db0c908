/*
 * Turns a Spring-set map of group name to comma-separated type numbers into a flat list of
 * NumericalDefinition pairs, with one pair per listed type. NumericalServiceImpl reads this bean
 * at startup and hands the list to NumericalCache, so any exception thrown here leaves the cache
 * without definitions.
 */
package com.veltezo.operation.platform.tbs.numerical.manager;

import com.veltezo.operation.platform.base.text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Area 编号分配类型: 
 *       Map<String,String> intervalMap :key表示编号的组，
 *                                       value表示编号的类型，多个类型用逗号分隔 
 *                                  eg:	"PRODUCT" 	, "1,2"  	//表示类型为1,2的产品编号
 * @Configuration 1定义拥有哪些类型的编号
 *                                  2：本spring类中定义编号规则
 *                                  3：注册本spring类到spring中
 * 
 */
public class IntervalNumericalConfig {
	/** 分配区间类型-分隔符*/
	private final String INTERVAL_TYPE_SPLIT = ",";
	
	/**
	 * @param  intervalMap 编号分配区间:
     *                                                  eg：定义 <"ORDER" , "1,2"  > ----> 表示类型为1,2的 ORDER(订单)类型区间
	 * 
	*/
	private Map<String, String>  intervalMap;
	
	/**key 分区组,value 分区类型*/
	public List<NumericalDefinition> getNumericalDefinition() throws Exception{
		// A missing or empty map is an error, not an empty result.
		if(intervalMap==null || intervalMap.isEmpty())
			throw new Exception("请定义编号分配规则");
		Iterator<String> ito = intervalMap.keySet().iterator();
		List<NumericalDefinition> definitions = new ArrayList<NumericalDefinition>();
		while (ito.hasNext()) {
			String intervalGroup = ito.next();
			String intervalTypes = intervalMap.get(intervalGroup);
			//定义的区间为空了
			if(StringUtils.isEmpty(intervalTypes)||StringUtils.isBlank(intervalTypes))
				throw new Exception("编号分配规则定义错误！");
			// Tokens are not trimmed, so "1, 2" reaches Integer.valueOf as " 2" and fails; "1,2"
			// yields two definitions for the same group.
			String [] types = intervalTypes.split(INTERVAL_TYPE_SPLIT);
			try{
				for (String type : types) {
					Integer typeValue = Integer.valueOf(type);
					NumericalDefinition definition = new NumericalDefinition();
					definition.setIntervalGroup(intervalGroup);
					definition.setIntervalType(typeValue);
					definitions.add(definition);
				}
			}catch(Exception e){
				// One bad token aborts the whole list; duplicate types are kept, not merged.
				throw new Exception("编号分配规则定义错误！"+e.getMessage());
			}
		}
		return definitions;
	}
	
	public Map<String, String> getIntervalMap() {
		return intervalMap;
	}
	
	public void setIntervalMap(Map<String, String> intervalMap) {
		this.intervalMap = intervalMap;
	}
}

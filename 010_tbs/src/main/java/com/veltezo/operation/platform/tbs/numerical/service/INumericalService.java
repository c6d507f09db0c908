package com.veltezo.operation.platform.tbs.numerical.service;

import com.veltezo.operation.platform.tbs.numerical.vo.IntervalVo;

/**
 * 多个client端分配编号并做协同
 */
public interface INumericalService {

	/**
	 * 获取产品编号
	 * 
	 * @param intervalType 分区类型
	 * @return
	 * @throws Exception
	 */
	public Long getProductNum(Integer intervalType) throws Exception;

	/**
	 * 获取订单编号
	 * 
	 * @param intervalType 分区类型
	 * @return
	 * @throws Exception
	 */
	public Long getOrderNum(Integer intervalType) throws Exception;

	/**
	 * 刷新编号区间
	 * 
	 * @param interval
	 */
	public void refreshNumericalInterval(IntervalVo interval) throws Exception;

}

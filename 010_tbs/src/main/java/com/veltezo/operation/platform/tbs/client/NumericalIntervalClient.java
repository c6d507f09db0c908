/*
 * Client for the remote numbering-interval service: it creates a new interval or queries existing
 * ones through the shared TSPCommonClient caller. Each method serializes its request object to
 * JSON, calls the service by name, and decodes the returned string as a ResponseVo. Call failures,
 * a null reply and a response marked unsuccessful are all rethrown as plain Exception, with the
 * service name or the server's message. Decoding the data field happens in a second step, so a
 * response without data returns null instead of failing.
 */
package com.veltezo.operation.platform.tbs.client;

import com.veltezo.operation.platform.tbs.numerical.vo.IntervalCreateVo;
import com.veltezo.operation.platform.tbs.numerical.vo.IntervalQueryVo;
import com.veltezo.operation.platform.tbs.numerical.vo.IntervalVo;
import com.veltezo.operation.platform.tbs.util.jackjson.JackJsonUtil;
import com.veltezo.operation.platform.tsg.base.core.utils.ResponseVo;
import com.veltezo.operation.platform.tsg.client.caller.rest.RequestParam;
import com.veltezo.operation.platform.tsg.client.caller.rest.ResponseResult;
import com.veltezo.operation.platform.tsg.client.exception.NoServiceAvailableException;
import com.veltezo.operation.platform.tsg.client.proxy.tsg.TSPCommonClient;

import java.util.List;

import javax.annotation.Resource;

import org.codehaus.jackson.type.TypeReference;
import org.springframework.stereotype.Service;

/**
 * 分配编号区间接口类
 */
@Service
public class NumericalIntervalClient {
	
	/** 获取编号区间数据 */
	private static String NUMERICAL_INTERVAL_QUERY = "TBS.Numerical.IntervalController.queryIntreval";
	
	/** 分配新的编号区间 */
	private static String NUMERICAL_INTERVAL_CREATE = "TBS.Numerical.IntervalController.createIntreval";
	
	/**
	 * Injected by Spring; both methods send every request through this one caller.
	 */
	@Resource
	public TSPCommonClient tspCommonClient;
	
	/**
	 * 获取新的编号区间数据
	 * @param createVo
	 * @return IntervalVo 编号区间数据
	 * @throws Exception
	 */
	public IntervalVo createNumericalInterval(IntervalCreateVo createVo) throws Exception
	{
		String ret = null;
		try 
		{
			RequestParam requestParam = new RequestParam();
			requestParam.setServiceName(NUMERICAL_INTERVAL_CREATE);
			requestParam.setData(JackJsonUtil.toJsonSingle(createVo));
			// Any failure while building or sending the request, including JSON serialization of
			// the argument, is caught by the two handlers below.
			ResponseResult result = tspCommonClient.responseCaller(requestParam);
			ret = result.getReturnStr();
		}
		catch (NoServiceAvailableException e)
		{
			throw new Exception("【tbs-client】" + NUMERICAL_INTERVAL_CREATE + " 服务不存在！");
		}
		catch (Exception e) 
		{
			// Only the cause's message is kept in the new exception, not the cause itself.
			throw new Exception("【tbs-client】分配编号区间 " + NUMERICAL_INTERVAL_CREATE + " 接口异常:" + e.getMessage());
		}
		// A null reply string is treated as a failed call rather than an empty result.
		if(ret == null){
			throw new Exception("【tbs-client】获取新的编号区间数据失败！");
		}
		
		//解析结果
		ResponseVo repVo = JackJsonUtil.toBeanSingle(ret, ResponseVo.class);
		// The server's own message becomes the exception text.
		if (!repVo.isSuccess()) {
			throw new Exception(repVo.getMsg());
		}
		// Callers must handle a null return, which means success with no data.
		if (repVo.getData() == null)
			return null;
		
		// The untyped data field is written back to JSON and read again as IntervalVo to get a
		// typed object.
		IntervalVo intervalVo = JackJsonUtil.toBean(JackJsonUtil.toJsonSingle(repVo.getData()), IntervalVo.class);
		if (intervalVo == null) 
			throw new Exception("【tbs-client】获取新的编号区间数据解析失败！原始数据：" + JackJsonUtil.toJsonSingle(repVo.getData()));
		
		return intervalVo;
	}
	
	/**
	 * 查询编号区间数据
	 * @param queryVo
	 * @return List<IntervalVo> 编号区间数据列表
	 * @throws Exception
	 */
	public List<IntervalVo> queryNumericalInterval(IntervalQueryVo queryVo) throws Exception
	{
		String ret = null;
		try 
		{
			RequestParam requestParam = new RequestParam();
			requestParam.setServiceName(NUMERICAL_INTERVAL_QUERY);
			requestParam.setData(JackJsonUtil.toJsonSingle(queryVo));
			ResponseResult result = tspCommonClient.responseCaller(requestParam);
			ret = result.getReturnStr();
		}
		catch (NoServiceAvailableException e)
		{
			throw new Exception("【tbs-client】 " + NUMERICAL_INTERVAL_QUERY + " 服务不存在！");
		}
		catch (Exception e) 
		{
			throw new Exception("【tbs-client】】查询编号区间  " + NUMERICAL_INTERVAL_QUERY + " 接口异常:" + e.getMessage());
		}
		if(ret == null){
			throw new Exception("【tbs-client】查询编号区间数据失败！");
		}
		
		//解析结果
		ResponseVo repVo = JackJsonUtil.toBeanSingle(ret, ResponseVo.class);
		if (!repVo.isSuccess()) {
			throw new Exception(repVo.getMsg());
		}
		if (repVo.getData() == null)
			return null;
		
		// The anonymous TypeReference keeps the generic element type, so Jackson builds IntervalVo
		// elements rather than plain maps.
		List<IntervalVo> intervals = JackJsonUtil.toBean(JackJsonUtil.toJsonSingle(repVo.getData()), new TypeReference<List<IntervalVo>>(){});
		if (intervals == null) 
			throw new Exception("【tbs-client】查询编号区间数据解析失败！原始数据：" + JackJsonUtil.toJsonSingle(repVo.getData()));
		
		return intervals;
	}
}

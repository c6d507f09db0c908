/*
 * Refreshes numbering intervals. It reloads NumericalCache, then reads each configured definition,
 * finds its last cached interval and passes that interval to INumericalService. A definition with
 * no interval does not stop the loop. Its problem is added to one error text that is thrown after
 * every other definition has been handled.
 */
package com.veltezo.operation.platform.tbs.monitor;

import com.veltezo.operation.platform.tbs.numerical.manager.NumericalCache;
import com.veltezo.operation.platform.tbs.numerical.manager.NumericalDefinition;
import com.veltezo.operation.platform.tbs.numerical.service.INumericalService;
import com.veltezo.operation.platform.tbs.numerical.vo.IntervalVo;
import com.veltezo.operation.platform.tbs.util.constants.IntervalGroup;
import com.veltezo.operation.platform.tbs.util.file.IOUtil;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class NumericalIntervalMonitor {
	
	private static Logger log = LoggerFactory.getLogger(NumericalIntervalMonitor.class);
	
	@Resource
	private INumericalService numericalService;
	
	/**
	 * The cache is refreshed first, so the definitions and intervals read below reflect the
	 * reloaded state.
	 */
	public void refreshNumericalInterval() throws Exception{
		
		//1.刷新缓存
		NumericalCache.refreshCache();
		
		StringBuffer error = new StringBuffer();
		//2.检查所有配置的最大最小编号区间
		List<NumericalDefinition> definitions = NumericalCache.getDefinitions();
		
		// No definitions at all is a configuration error, so nothing is refreshed and the method
		// fails at once.
		if(CollectionUtils.isEmpty(definitions)){
			throw new Exception("【tbs-client】刷新系统编号区间失败！请配置系统需要的编号区间！");
		}
		
		for(NumericalDefinition definition : definitions){
			// The stored group code is turned into an IntervalGroup before the lookup, and the
			// same conversion supplies the description for the error text.
			IntervalVo interval = NumericalCache.getLastInterval(IntervalGroup.nameOf(definition.getIntervalGroup()), definition.getIntervalType());
			if(interval == null){
				error.append(IntervalGroup.nameOf(definition.getIntervalGroup()).getDesc())
					 .append(" 类型：").append(definition.getIntervalType()).append(" 刷新编号区间失败！请在tbs配置可用区间！")
					 .append(IOUtil.LINE_SEPARATOR);
				continue;
			}
			numericalService.refreshNumericalInterval(interval);
		}
		// Errors are thrown only after the loop, so definitions that did have an interval have
		// already been refreshed when this exception is raised.
		if(error.length() > 0){
			throw new Exception("【tbs-client】刷新编号区间结束！错误信息："+error.toString());
		}
	}
}

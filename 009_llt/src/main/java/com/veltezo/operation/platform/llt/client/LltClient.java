/*
 * Posts execution results or status updates as JSON to a caller-given feedback URL and turns each
 * kind of failure into an exception: a transport error, an empty reply, a reply that does not
 * parse as a response, or a response whose success flag is false. The two methods differ only in
 * payload type, logged identifiers and failure message, and neither returns anything on success.
 */
package com.veltezo.operation.platform.llt.client;

import com.veltezo.operation.platform.base.text.StringUtils;
import com.veltezo.operation.platform.llt.base.ResponseVo;
import com.veltezo.operation.platform.llt.executor.data.result.ExcutionResponseVo;
import com.veltezo.operation.platform.llt.executor.node.ExecutorNodeUpdateDataVo;
import com.veltezo.operation.platform.llt.util.jackjson.JackJsonUtil;
import com.veltezo.operation.platform.llt.util.rest.RestUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LltClient extends RestUtil {
	
	final private static Logger log = LoggerFactory.getLogger(LltClient.class);
	
	public static void updateTaskExcutionInfo(String feedBackUrl,ExcutionResponseVo execInfo) throws Exception{
		String ret = null;
		try{
			// A missing UUID is logged as empty text rather than null.
			log.info("【llt-client】 任务反馈执行情况 EXECID:{},UUID:{},URL: {}",execInfo.getExecId(),execInfo.getUuid() == null? "" : execInfo.getUuid(),feedBackUrl);
			ret = sendData(JackJsonUtil.toJsonSingle(execInfo),feedBackUrl, "POST");
		}catch(Exception e){
			// Only the message is kept, so the original exception type and stack trace are lost to
			// callers.
			throw new Exception(e.getMessage());
		}
		if(StringUtils.isEmpty(ret)){
			throw new Exception("返回值为空");
		}
		ResponseVo responseVo = JackJsonUtil.toBeanSingle(ret, ResponseVo.class);
		if(responseVo == null){
			throw new Exception("");
		}
		if(!responseVo.isSuccess()){
			throw new Exception("更新任务执行信息失败 "+responseVo.getMsg());
		}
	}
	
	public static void updateTaskStatus(String feedBackUrl,ExecutorNodeUpdateDataVo updateNode) throws Exception{
		String ret = null;
		try{
			log.info("【llt-client】 任务反馈执行情况 UUID:{},URL: {}",updateNode.getUuid() == null ? "" : updateNode.getUuid(),feedBackUrl);
			ret = sendData(JackJsonUtil.toJsonSingle(updateNode),feedBackUrl, "POST");
		}catch(Exception e){
			throw new Exception(e.getMessage());
		}
		if(StringUtils.isEmpty(ret)){
			throw new Exception("返回值为空");
		}
		ResponseVo responseVo = JackJsonUtil.toBeanSingle(ret, ResponseVo.class);
		if(responseVo == null){
			throw new Exception("");
		}
		if(!responseVo.isSuccess()){
			throw new Exception("更新任务状态失败 "+responseVo.getMsg());
		}
	}
	
}

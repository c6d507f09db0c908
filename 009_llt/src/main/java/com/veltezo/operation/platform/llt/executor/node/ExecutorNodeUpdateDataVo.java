package com.veltezo.operation.platform.llt.executor.node;

import com.veltezo.operation.platform.llt.util.constants.RunMode;
import com.veltezo.operation.platform.llt.util.jackjson.deserialize.JackJsonRunModeNameParse;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * @ClassName: ExecutorNodeUpdateDataVo 
 * @Description: 更新执行节点信息 
 *
 */
public class ExecutorNodeUpdateDataVo extends NodeDataVo {

	/** 部署模式 */
    @JsonDeserialize(using = JackJsonRunModeNameParse.class)
	private RunMode runMode = RunMode.EPHEMERAL;
	
	/**
	 * Free-text result sent with the status update; TaskThread fills it with the execution log it
	 * built up.
	 */
	private String msg;
	
	/**
	 * @return runMode : return the property runMode.
	 */
	public RunMode getRunMode() {
		return runMode;
	}

	/**
	 * @param runMode : set the property runMode.
	 */
	public void setRunMode(RunMode runMode) {
		// A null argument replaces the EPHEMERAL default; TaskThread passes the packet's run mode
		// through unchanged.
		this.runMode = runMode;
	}

	/**
	 * @return msg : return the property msg.
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @param msg : set the property msg.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
}

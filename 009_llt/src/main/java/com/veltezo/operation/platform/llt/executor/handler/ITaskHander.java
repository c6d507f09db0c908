/*
 * Single entry point through which a task handler runs a job packet.
 */
package com.veltezo.operation.platform.llt.executor.handler;

import com.veltezo.operation.platform.llt.executor.data.packet.TaskDataPacketVo;

public interface ITaskHander {

	public void exec(TaskDataPacketVo data) throws Exception;
	
}

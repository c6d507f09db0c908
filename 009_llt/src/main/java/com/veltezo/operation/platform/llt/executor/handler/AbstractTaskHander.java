/*
 * Adapts the packet-level entry point to typed handlers: the packet's data object is serialized
 * back to JSON, parsed by the subclass's deserialize together with the method code, and the result
 * is passed to the typed exec.
 */
package com.veltezo.operation.platform.llt.executor.handler;

import com.veltezo.operation.platform.llt.executor.data.packet.TaskDataPacketVo;
import com.veltezo.operation.platform.llt.util.constants.Method;
import com.veltezo.operation.platform.llt.util.jackjson.JackJsonUtil;

public abstract class AbstractTaskHander<T> implements ITaskHander{
	
	public abstract T deserialize(String data,Method method) throws Exception;
	
	public abstract void exec(T param) throws Exception;

	@Override
	public void exec(TaskDataPacketVo data) throws Exception {
		 T param = deserialize(JackJsonUtil.toJsonSingle(data.getData()),Method.valueOf(data.getMethod()));
		 exec(param);
	}
	
}

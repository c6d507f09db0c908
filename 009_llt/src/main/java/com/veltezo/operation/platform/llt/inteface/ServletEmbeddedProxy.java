/*
 * Plain-servlet version of the same job intake. doPost parses and checks the job packet and
 * refuses job type and method pairs that have no handler. It then queues a TaskThread on the pool
 * from TaskExecutor.init() and replies at once. Errors before queuing come back in the ResponseVo
 * as success false with the message.
 */
package com.veltezo.operation.platform.llt.inteface;

import com.veltezo.operation.platform.llt.base.BaseProxy;
import com.veltezo.operation.platform.llt.base.ResponseVo;
import com.veltezo.operation.platform.llt.executor.data.packet.DataPacketVo;
import com.veltezo.operation.platform.llt.executor.data.result.ExcutionInfoVo;
import com.veltezo.operation.platform.llt.executor.handler.ITaskHander;
import com.veltezo.operation.platform.llt.executor.handler.TaskHanderFactory;
import com.veltezo.operation.platform.llt.executor.thread.TaskExecutor;
import com.veltezo.operation.platform.llt.executor.thread.TaskThread;
import com.veltezo.operation.platform.llt.util.constants.JobType;
import com.veltezo.operation.platform.llt.util.constants.Method;
import com.veltezo.operation.platform.llt.util.file.IOUtil;
import com.veltezo.operation.platform.llt.util.rest.RestUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * @ClassName: ServletEmbeddedProxy 
 * @Description: 解析request请求，并执行任务（servlet方式)
 *
 */
public class ServletEmbeddedProxy extends HttpServlet{
	
	private static final long serialVersionUID = 3784716450232297279L;

	private static final Logger log = LoggerFactory.getLogger(ServletEmbeddedProxy.class);

	
    /**
     * Only POST is overridden; other HTTP methods keep HttpServlet's default handling.
     */
    @Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		ResponseVo rep = new ResponseVo();
		DataPacketVo data = null;
		try {
			data = BaseProxy.checkJobDataPacket(request);
			
			// An unknown type or method name makes valueOf throw, which lands in the catch. The
			// effect is the same as a missing handler: an error reply and no task.
			ITaskHander hander = TaskHanderFactory.getBean(JobType.valueOf(data.getJob().getJobType()), Method.valueOf(data.getJob().getMethod()));
			if (hander == null) {
				throw new Exception("IP:" + BaseProxy.getIp(request) + " 不支持JobType:" + data.getJob().getJobType() + ",Method:" + data.getJob().getMethod() + "的任务!" + IOUtil.LINE_SEPARATOR);
			}
			
			TaskExecutor pool = TaskExecutor.init();
			TaskThread task = new TaskThread(data.getJob(), data.getFeedBackUrl(), data.getTaskStatusFeedBackUrl());
			// The reply does not wait for the job; a full pool is handled by the pool's rejection
			// handler, not here.
			pool.execute(task);
		} catch (Exception e) {
			rep.setMsg("【llt-clent】  "+e.getMessage() + IOUtil.LINE_SEPARATOR);
			rep.setSuccess(false);
		}
		try {
			// The reply is written whether or not queuing worked. Job details are added only if
			// the packet parsed.
			if(data != null) rep.setData(new ExcutionInfoVo(data.getJob(), BaseProxy.getIp(request), BaseProxy.getPort(request), BaseProxy.getDomain(request)));
			RestUtil.write(response, rep);
		} catch (IOException e) {
			// An IOException from writing is logged instead of passed on, and a queued task is
			// unaffected.
			log.error("【llt-clent】  response fail {}", e.getMessage());
		}
	}
}

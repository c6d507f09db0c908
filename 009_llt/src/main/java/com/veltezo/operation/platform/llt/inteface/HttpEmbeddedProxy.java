/*
 * Spring MVC endpoint that accepts a job over POST /em-task/exec, checks it, and hands it to the
 * task pool without waiting for it to run. A ResponseVo reply is always attempted. On any parse or
 * lookup error it carries success false and the error text. Whenever a packet was parsed, it also
 * carries the job with this host's ip, port and domain.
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/** 
 * @ClassName: HttpEmbeddedProxy 
 * @Description: 解析request请求，并执行任务(spring方式, 内嵌tomcat方式)
 *
 */
@Controller
public class HttpEmbeddedProxy {
	
	private static final Logger log = LoggerFactory.getLogger(HttpEmbeddedProxy.class);
	
	@RequestMapping(value="/em-task/exec", method= RequestMethod.POST)
	public void execTask(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ResponseVo rep = new ResponseVo();
		DataPacketVo data = null;
		try {
			data = BaseProxy.checkJobDataPacket(request);
			
			// The handler found here is not used to run the job. The lookup only refuses
			// unsupported type and method pairs before queuing, and TaskThread repeats it on the
			// worker.
			ITaskHander hander = TaskHanderFactory.getBean(JobType.valueOf(data.getJob().getJobType()), Method.valueOf(data.getJob().getMethod()));
			if (hander == null) {
				throw new Exception("IP:" + BaseProxy.getIp(request) + " 不支持JobType:" + data.getJob().getJobType() + ",Method:" + data.getJob().getMethod() + "的任务!" + IOUtil.LINE_SEPARATOR);
			}
			
			TaskExecutor pool = TaskExecutor.init();
			TaskThread task = new TaskThread(data.getJob(), data.getFeedBackUrl(), data.getTaskStatusFeedBackUrl());
			// execute returns once the task is started or queued, so the reply does not wait for
			// the job. A full pool is left to the pool's rejection handler.
			pool.execute(task);
		} catch (Exception e) {
			rep.setMsg("【llt-clent】 "+e.getMessage() + IOUtil.LINE_SEPARATOR);
			rep.setSuccess(false);
		}
		try {
			// data stays null only when checkJobDataPacket threw, and only then does the reply go
			// out without job details.
			if(data != null) rep.setData(new ExcutionInfoVo(data.getJob(), BaseProxy.getIp(request), BaseProxy.getPort(request), BaseProxy.getDomain(request)));
			RestUtil.write(response, rep);
		} catch (IOException e) {
			// A failure to write the reply is logged, and any task already queued still runs.
			log.error("【llt-clent】  response fail {}", e.getMessage());
		}
	}
}

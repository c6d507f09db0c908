/*
 * Static helpers that read the local address, port and server name of an incoming servlet request
 * and turn its body into a job packet. A body that looks like Base64 is decoded as UTF-8 first,
 * then parsed as JSON, and the packet is rejected unless it carries a job.
 */
package com.veltezo.operation.platform.llt.base;

import com.veltezo.operation.platform.base.codec.BinaryEncoderHelper;
import com.veltezo.operation.platform.base.text.StringUtils;
import com.veltezo.operation.platform.llt.executor.data.packet.DataPacketVo;
import com.veltezo.operation.platform.llt.util.jackjson.JackJsonUtil;
import com.veltezo.operation.platform.llt.util.regex.Regex;
import com.veltezo.operation.platform.llt.util.rest.RestUtil;

import javax.servlet.http.HttpServletRequest;

public class BaseProxy {
	
	public static String getIp(HttpServletRequest request){
		if(request == null)return "";
		return request.getLocalAddr();
	}
	
	public static int getPort(HttpServletRequest request){
		if(request == null)return 0;
		return request.getLocalPort();
	}
	
	/**
	 * Returns empty text when the server name is an IP address, so only host names count as
	 * domains; the request must not be null here.
	 */
	public static String getDomain(HttpServletRequest request){
		String url = request.getServerName();
		if(Regex.checkIp(url)){
			return "";
		}
		return url;
	}
	
	/**
	 * 解析任务请求数据包
	 * @throws Exception 
	 * */
	public static DataPacketVo checkJobDataPacket(HttpServletRequest request) throws Exception{
		String data = RestUtil.getData(request);
		if(StringUtils.isEmpty(data)){
			throw new Exception(" IP:" + getIp(request) + " 接收数据包为空！");
		}
		//尝试对数据进行解码
		if(BinaryEncoderHelper.isBase64(data)){
			data = new String(BinaryEncoderHelper.decodeBase64(data),"UTF-8");
		}
		DataPacketVo packetVo = JackJsonUtil.toBeanSingle(data, DataPacketVo.class);
		if(packetVo == null || packetVo.getJob() == null){
			throw new Exception(" IP:" + getIp(request) + " 接收数据包为:"+data+ "解析包失败");
		}
		return packetVo;
	}
	
}

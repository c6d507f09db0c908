/*
 * Sends one HTTP request per execute call through Apache HttpClient and turns the reply into a
 * ResponseResult. Constructors and setters fill in the URL, method, payload, timeouts and logging
 * flags. Execute then picks a sequence id, logs and Base64-encodes the payload, and sends the
 * request. Afterwards it restores the plain payload, then decompresses and decodes the reply body
 * according to response headers and isBase64. Fields such as sequenceId, responseHead and
 * returnData change on every call, so calls on one instance share them, while agent is static and
 * shared by every instance.
 */
package com.veltezo.operation.platform.tsg.base.rest;

import com.veltezo.operation.platform.tsg.base.core.messageconverter.MessageConverterTpyeUtil;
import com.veltezo.operation.platform.tsg.base.core.utils.ClientCompressFactory;
import com.veltezo.operation.platform.tsg.base.core.utils.IClientCompressUtils;
import com.veltezo.operation.platform.tsg.base.filter.FrameWorkFilter;
import com.veltezo.operation.platform.tsg.client.caller.rest.ResponseResult;
import com.veltezo.operation.platform.tsg.common.ResponseDataType;
import com.veltezo.operation.platform.tsg.common.TSGProperties;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rest client class
 */
public class RestClient {

	/**
	 * Target URL, method name (GET, POST, PUT or DELETE, any case) and plain payload. For GET and
	 * DELETE the payload goes in the query string; for POST and PUT it is the body.
	 */
	private String serverUrl;
	private String httpMethod;
	private String clientData;

	/**
	 ** default socket and connect timeout: 2 senconds
	 */
	private static final int DEFAULT_TIMEOUT = 2;

	/**
	 ** set the connect timeout for the http client ,default value is
	 ** DEFAULT_TIMEOUT
	 */
	private int connectTimeout = DEFAULT_TIMEOUT;

	/**
	 ** set the socket read timeout for the http client ,default value is
	 ** DEFAULT_TIMEOUT
	 */
	private int socketTimeout = DEFAULT_TIMEOUT;

	/**
	 * Only controls whether the payload appears in the request log line; the request line itself
	 * is always logged.
	 */
	private boolean isRequestLog = true;

	private boolean isResponseLog = true;

	/**
	 * When true, postHandleResponse may Base64-decode the reply; when false, the reply bytes are
	 * only turned back into UTF-8 text.
	 */
	private boolean isBase64 = true;

	/**
	 * Overwritten by each execute call, from FrameWorkFilter first and from settedSequenceId when
	 * that gives null, so a value set through setSequenceId does not survive a call.
	 */
	private String sequenceId = null;

	private String settedSequenceId = null;
	
	/**
	 * Static, so setAgent changes the tn-agent header and log value for every RestClient,
	 * including instances already built.
	 */
	private static String agent = TSGProperties.APPLICATION;

	public Header[] getResponseHead() {
		return responseHead;
	}

	public void setResponseHead(Header[] responseHead) {
		this.responseHead = responseHead;
	}

	public Map<String, String> getRequestHead() {
		return requestHead;
	}

	public void setRequestHead(Map<String, String> requestHead) {
		this.requestHead = requestHead;
	}


	/**
	 * Holds the decoded reply only so printResponseLog can print it; printResponseLog clears it
	 * when response logging is off.
	 */
	private String returnData = null;

	/**
	 * Replaced by the headers of the latest response on each successful call.
	 */
	private Header[] responseHead = null;

	/**
	 * Extra request headers sent after tn-sequence-id and tn-agent; null means none.
	 */
	private Map<String, String> requestHead = null;

	public String getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(String sequenceId) {
		this.sequenceId = sequenceId;
	}

	public String getAgent() {
		return agent;
	}

	public static void setAgent(String agent) {
		RestClient.agent = agent;
	}

	private static final Logger log = LoggerFactory
			.getLogger(RestClient.class);

	/**
	 * Each constructor turns logging on for both directions unless told otherwise, and sets Base64
	 * handling on unless the six-argument form passes false. Forms without a method use GET.
	 */
	public RestClient(String url, String method, String data) {
		setContructProperties(url, method, data, isRequestLog, isResponseLog,
				true);
	}

	public RestClient(String url) {
		setContructProperties(url, "GET", null, isRequestLog, isResponseLog,
				true);
	}

	public RestClient(String url, String data) {
		setContructProperties(url, "GET", data, isRequestLog, isResponseLog,
				true);
	}

	public RestClient(String url, String data, boolean requestLog, boolean responseLog) {
		setContructProperties(url, "GET", data, requestLog, responseLog, true);
	}

	public RestClient(String url, String method, String data, boolean requestLog,
			boolean responseLog) {
		setContructProperties(url, method, data, requestLog, responseLog, true);
	}

	public RestClient(String url, String method, String data, boolean requestLog,
			boolean responseLog, boolean base64) {
		setContructProperties(url, method, data, requestLog, responseLog, base64);
	}

	private void setContructProperties(String url, String method, String data,
			boolean requestLog, boolean responseLog, boolean base64) {
		this.serverUrl = url;
		this.httpMethod = method;
		this.clientData = data;
		this.isRequestLog = requestLog;
		this.isResponseLog = responseLog;
		this.isBase64 = base64;
	}

	public void setURL(String url) {
		this.serverUrl = url;
	}

	public void setSettedSequenceId(String settedSequenceId) {
		this.settedSequenceId = settedSequenceId;
	}

	public void setMethod(String method) {
		this.httpMethod = method;
	}

	public void setData(String data) {
		this.clientData = data;
	}

	/**
	 * Values of zero or less are ignored, so the previous value, by default 2 seconds, stays in
	 * force.
	 */
	public void setConnectTimeout(int timeout) {
		if (0 < timeout) {
			this.connectTimeout = timeout;
		}
	}

	public void setSocketTimeout(int timeout) {
		if (0 < timeout) {
			this.socketTimeout = timeout;
		}
	}

	public void setIsRequestLog(boolean isok) {
		this.isRequestLog = isok;
	}

	public void setIsResponseLog(boolean isok) {
		this.isResponseLog = isok;
	}

	public ResponseResult execute(boolean resend) throws RestException {

		ResponseResult result = null;
		// A null URL returns null at once: nothing is logged, no request is sent and
		// postHandleResponse is not called.
		if (null == serverUrl)
			return result;

		/* get sequenceid */
		sequenceId = FrameWorkFilter.getSequenceId();

		if (null == sequenceId)
			sequenceId = this.settedSequenceId;

		// Order matters: preHandleRequest replaces clientData with its Base64 form for this call;
		// the plain data is put back afterwards, so a second execute sends the same data.
		String plainData = clientData;
		preHandleRequest();

		try {
			result = httpExecute(resend);
		} finally {
			clientData = plainData;
		}

		// postHandleResponse runs only after httpExecute returns normally. A RestException from
		// the request skips response decoding and response logging.
		postHandleResponse(result);

		return result;
	}

	public ResponseResult execute() throws RestException {

		return execute(false);
	}

	/**
	 * A new client is built per call. Timeouts are held in seconds and converted here, for example
	 * 2 becomes 2000 ms.
	 */
	private DefaultHttpClient getHttpClient() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.protocol.content-charset",
				"utf-8");

		if (0 < this.connectTimeout) {
			/* millseconds */
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					this.connectTimeout * 1000);
		}

		if (0 < this.socketTimeout) {
			/* millseconds */
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, this.socketTimeout * 1000);
		}

		return httpClient;
	}

	private String getURLWithData() {
		if (this.clientData != null) {
			if (serverUrl.endsWith("?")) {
				return serverUrl + this.clientData;
			} else {
				return serverUrl + "?" + this.clientData;
			}

		} else {
			return serverUrl;
		}
	}

	private ResponseResult httpExecute(boolean resend) throws RestException {
		String ret = null;
		HttpResponse response = null;
		ResponseResult result = new ResponseResult();
		Map<String, String> res = new HashMap<String, String>();
		DefaultHttpClient httpclient = getHttpClient();
		try {
			BasicResponseHandler responseHandler = new BasicResponseHandler();
			// An unknown method matches no branch and returns an empty ResponseResult with no
			// return string and no header map.
			if (httpMethod.equalsIgnoreCase("GET")) {
				HttpGet req = new HttpGet(getURLWithData());
				// Every request carries tn-sequence-id and tn-agent; headers from requestHead are
				// added after them.
				req.addHeader("tn-sequence-id", sequenceId);
				req.addHeader("tn-agent", agent);
				if (null != requestHead) {
					Iterator<Entry<String, String>> iter = requestHead.entrySet().iterator();
					while (iter.hasNext()) {
						Entry<String, String> entry = iter.next();
						req.addHeader(entry.getKey(), entry.getValue());
					}
				}
				response = httpclient.execute(req);
				responseHead = response.getAllHeaders();
				// BasicResponseHandler throws an HttpResponseException, a ClientProtocolException,
				// for status codes of 300 and above, so such replies go to resendHandle rather
				// than into the result.
				ret = responseHandler.handleResponse(response);
				result.setReturnStr(ret);
				// Headers go into a HashMap, so when a name repeats, only the last value is kept
				// in the result.
				for(Header h : responseHead){
					res.put(h.getName(), h.getValue());
				}
				result.setHeader(res);
			} else if (httpMethod.equalsIgnoreCase("POST")) {
				HttpPost req = new HttpPost(serverUrl);
				if (null != this.clientData)
					req.setEntity(new StringEntity(this.clientData));
				req.addHeader("tn-sequence-id", sequenceId);
				req.addHeader("tn-agent", agent);
				if (null != requestHead) {
					Iterator<Entry<String, String>> iter = requestHead.entrySet().iterator();
					while (iter.hasNext()) {
						Entry<String, String> entry = iter.next();
						req.addHeader(entry.getKey(), entry.getValue());
					}
				}
				response = httpclient.execute(req);
				responseHead = response.getAllHeaders();
				ret = responseHandler.handleResponse(response);
				result.setReturnStr(ret);
				for(Header h : responseHead){
					res.put(h.getName(), h.getValue());
				}
				result.setHeader(res);
			} else if (httpMethod.equalsIgnoreCase("PUT")) {
				HttpPut req = new HttpPut(serverUrl);
				if (null != this.clientData)
					req.setEntity(new StringEntity(this.clientData));
				req.addHeader("tn-sequence-id", sequenceId);
				req.addHeader("tn-agent", agent);
				if (null != requestHead) {
					Iterator<Entry<String, String>> iter = requestHead.entrySet().iterator();
					while (iter.hasNext()) {
						Entry<String, String> entry = iter.next();
						req.addHeader(entry.getKey(), entry.getValue());
					}
				}
				response = httpclient.execute(req);
				responseHead = response.getAllHeaders();
				ret = responseHandler.handleResponse(response);
				result.setReturnStr(ret);
				for(Header h : responseHead){
					res.put(h.getName(), h.getValue());
				}
				result.setHeader(res);
			} else if (httpMethod.equalsIgnoreCase("DELETE")) {
				HttpDelete req = new HttpDelete(getURLWithData());
				req.addHeader("tn-sequence-id", sequenceId);
				req.addHeader("tn-agent", agent);
				if (null != requestHead) {
					Iterator<Entry<String, String>> iter = requestHead.entrySet().iterator();
					while (iter.hasNext()) {
						Entry<String, String> entry = iter.next();
						req.addHeader(entry.getKey(), entry.getValue());
					}
				}
				response = httpclient.execute(req);
				responseHead = response.getAllHeaders();
				ret = responseHandler.handleResponse(response);
				result.setReturnStr(ret);
				for(Header h : responseHead){
					res.put(h.getName(), h.getValue());
				}
				result.setHeader(res);
			}
		} catch (ClientProtocolException e) {
			resendHandle(e, resend);
		} catch (IOException e) {
			resendHandle(e, resend);
		} catch (Exception e) {
			// The RestException takes the caught exception's message and that exception's own
			// cause.
			throw new RestException(e.getMessage(), e.getCause());
		} finally {
			// The connection manager is shut down whether the call succeeds or fails, so
			// connections are never reused between calls.
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * When resend is requested and the adapter returns true, no exception is raised and
	 * httpExecute returns its ResponseResult as it stands. After a failure that result has no
	 * return string, so postHandleResponse skips decoding and logging. The adapter receives the
	 * Base64-encoded payload, not the plain one.
	 */
	private void resendHandle(Exception e, boolean resend) throws RestException {
		/* should resend? */
		if (resend
				&& RestResendAdapter.dealWithException(e, httpMethod,
						serverUrl, clientData)) {
			/* ok,resend it */
			return;
		} else {
			/* this should be handled by upper level */
			throw new RestException(e.getMessage(), e.getCause());
		}
	}

	private void printRequestLog() {
		String requestURL = serverUrl;
		String data = clientData;

		// replace removes every "?" in the URL, not only a trailing one, and only for the logged
		// text.
		if (serverUrl.endsWith("?")) {
			requestURL = serverUrl.replace("?", "");
		}

		if (this.isRequestLog == false)
			data = null;

		Object[] obj = { requestURL, sequenceId, agent, data };
		log.info(
				" [RestClient]Request#{} with tn-sequence-id:{}, tn-agent:{}, data:{} ",
				obj);

	}

	private void printResponseLog() {
		String requestURL = serverUrl;

		if (serverUrl.endsWith("?")) {
			requestURL = serverUrl.replace("?", "");
		}

		// This clears returnData itself, not just the value that gets logged.
		if (this.isResponseLog == false)
			returnData = null;
		Object[] obj = { requestURL, sequenceId, agent, this.returnData };
		log.info(
				" [RestClient]Response#{} with tn-sequence-id:{}, tn-agent:{}, data:{} ",
				obj);
	}

	/**
	 * Runs before encoding, so the request log shows the plain payload. If UTF-8 encoding fails,
	 * the error is logged and the payload is sent unencoded.
	 */
	private void preHandleRequest() {

		printRequestLog();

		if (null != this.clientData) {
			try {
				clientData = Base64.encodeBase64String(this.clientData
						.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				log.error("[RestClient][preHandleRequest]", e);
			}
		} else {
			clientData = null;
		}

	}

	public void postHandleResponse(ResponseResult result) {
		String ret = result.getReturnStr();
		if (null != ret) {
			byte[] retBytes = null;
			Map<String, String> retHeader = result.getHeader();
			try {
				if(null != retHeader){
					// Without this header, or without a header map, the reply's UTF-8 bytes are
					// used as they are.
					String dataCompressType = retHeader.get("TN-DATA-COMPRESS-TYPE");
					if(null != dataCompressType){
						int compressType = ClientCompressFactory
								.getCompressTypeFromHeanderString(dataCompressType);
						IClientCompressUtils iClientCompressUtils = null;
						// Gzip and deflate pick a decompressor; any other value keeps the raw
						// UTF-8 bytes.
						switch (compressType) {
						case ClientCompressFactory.COMPRESS_GZIP: {
							iClientCompressUtils = ClientCompressFactory
									.getCompressUtils(ClientCompressFactory.COMPRESS_GZIP);
							retBytes = iClientCompressUtils.decompress(ret.getBytes("UTF-8"));
							break;
						}
						case ClientCompressFactory.COMPRESS_DEFLATE: {
							iClientCompressUtils = ClientCompressFactory
									.getCompressUtils(ClientCompressFactory.COMPRESS_DEFLATE);
							retBytes = iClientCompressUtils.decompress(ret.getBytes("UTF-8"));
							break;
						}
						default:{
							retBytes = ret.getBytes("UTF-8");
						}
						}	
					}else{
						retBytes = ret.getBytes("UTF-8");
					}
				}else{
					retBytes = ret.getBytes("UTF-8");
				}
				
				if (this.isBase64) {
					if(retHeader != null){
						// Converter type 2 keeps the bytes as text. Type 3, any other value, and a
						// missing header map all Base64-decode first.
						int converterType = MessageConverterTpyeUtil.getMessageConverterTypeFromHttpHead(retHeader.get(ResponseDataType.HTTP_HEAD_RESPONSE_DATA_TYPE));
						switch (converterType) {
							case 2:{
								ret = new String(retBytes, "utf-8");
								break;
							}
							case 3:{
								ret = new String(Base64.decodeBase64(retBytes), "utf-8");
								break;
							}
							default:{
								ret = new String(Base64.decodeBase64(retBytes), "utf-8");
							}
						}
					}else{
						ret = new String(Base64.decodeBase64(retBytes), "utf-8");
					}
				} else {
					ret = new String(retBytes, "utf-8");
				}
				result.setReturnStr(ret);
			} catch (UnsupportedEncodingException e) {
				log.error("[RestClient][postHandleResponse]", e);
			}

			// The response line is logged even when response logging is off; only the data part is
			// then null.
			if (this.isResponseLog) 
				returnData = ret;
			printResponseLog();
		}

	}
}

/*
 * Implements IClient on a DefaultHttpClient from Apache HttpClient, sending GET, POST, PUT, DELETE
 * and HEAD requests and handing each response to ResponseHandler to build a ResponseResult. The
 * post and put calls build a multipart body of file parts and UTF-8 text fields, while the two
 * ASFile methods send in-memory bytes as a single file part. The overloads that take an encoding
 * first pass the URL through URLEncodingUtils, then delegate to the plain methods. Every request
 * method shuts down the connection manager in its finally block, so each instance should serve one
 * request and a new one should be taken from ClientFactory for the next.
 */
package com.veltezo.operation.platform.base.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class DefaultClient implements IClient{

	/**
	 * Shared by every request method; its connection manager is shut down at the end of each one.
	 */
	private HttpClient httpclient;

	/**
	 * 默认构造器
	 */
	public DefaultClient() {
		httpclient = new DefaultHttpClient();
	}

	@Override
	public ResponseResult get(String url) {
		// Stays an empty result if the request throws an IOException, because the exception is
		// only printed and the method still returns this object.
		ResponseResult result = new ResponseResult();
		try {
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			result = ResponseHandler.handle(response);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// When HttpClient instance is no longer needed, shut down the
			// connection manager to ensure
			// immediate deallocation of all system resources
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	public ResponseResult post(String url, Map<String, String> formData, File... file) {
		ResponseResult result = new ResponseResult();
		try {
			HttpPost httppost = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity();
			// The call is rejected only when formData is null or empty and file is null. A call
			// with no files passes an empty array, not null, so empty formData with no files still
			// gets through and sends an empty multipart body.
			if((null != formData && !formData.isEmpty()) || null != file){
				int length = 0;
				if(null != file && 0 != (length = file.length)){
					for (int i = 0; i < length; i++) {
						// Each file becomes a part named by its canonical path, for example
						// /tmp/a.txt. getCanonicalPath can throw an IOException, which is caught
						// below.
						reqEntity.addPart(file[i].getCanonicalPath(),new FileBody(file[i]));
					}
				}
				if(null != formData && !formData.isEmpty()){
					for (Iterator<String> iter = formData.keySet().iterator(); iter.hasNext();) {
						String key = iter.next();
						// Each form field is sent as a text/plain part in UTF-8.
						reqEntity.addPart(key, new StringBody(formData.get(key), ContentType.create("text/plain", Consts.UTF_8)));
					}
				}
			} else {
				// This exception is not caught by the IOException handler, so it reaches the
				// caller after the finally block has shut down the connection manager.
				throw new IllegalArgumentException("上传数据为空");
			}
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			result = ResponseHandler.handle(response);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// When HttpClient instance is no longer needed, shut down the
			// connection manager to ensure
			// immediate deallocation of all system resources
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	public ResponseResult delete(String url) {
		ResponseResult result = new ResponseResult();
		try {
			HttpDelete httpdelete = new HttpDelete(url);
			// A form-encoded Content-Type header is set even though this request carries no body.
			httpdelete.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			HttpResponse response = httpclient.execute(httpdelete);
			result = ResponseHandler.handle(response);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	public ResponseResult head(String url) {
		ResponseResult result = new ResponseResult();
		try {
			HttpHead httphead = new HttpHead(url);
			HttpResponse response = httpclient.execute(httphead);
			result = ResponseHandler.handle(response);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	public ResponseResult put(String url, Map<String, String> formData, File... file) {
		ResponseResult result = new ResponseResult();
		try {
			HttpPut httpput = new HttpPut(url);
			MultipartEntity reqEntity = new MultipartEntity();
			// Uses the same part layout and the same empty-input rule as post.
			if((null != formData && !formData.isEmpty()) || null != file){
				int length = 0;
				if(null != file && 0 != (length = file.length)){
					for (int i = 0; i < length; i++) {
						reqEntity.addPart(file[i].getCanonicalPath(),new FileBody(file[i]));
					}
				}
				if(null != formData && !formData.isEmpty()){
					for (Iterator<String> iter = formData.keySet().iterator(); iter.hasNext();) {
						String key = iter.next();
						reqEntity.addPart(key, new StringBody(formData.get(key), ContentType.create("text/plain", Consts.UTF_8)));
					}
				}
			} else {
				throw new IllegalArgumentException("上传数据为空");
			}
			httpput.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httpput);
			result = ResponseHandler.handle(response);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// When HttpClient instance is no longer needed, shut down the
			// connection manager to ensure
			// immediate deallocation of all system resources
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	public ResponseResult get(String url, String urlencoding) throws UnsupportedEncodingException {
		// Only the query values are encoded, as described in URLEncodingUtils.encode; the path and
		// parameter names are left unchanged.
		return get(URLEncodingUtils.encode(url, urlencoding));
	}

	@Override
	public ResponseResult post(String url, Map<String, String> formData, String urlencoding, File... file) throws UnsupportedEncodingException {
		return post(URLEncodingUtils.encode(url, urlencoding), formData, file);
	}

	@Override
	public ResponseResult delete(String url, String urlencoding) throws UnsupportedEncodingException {
		return delete(URLEncodingUtils.encode(url, urlencoding));
	}

	@Override
	public ResponseResult head(String url, String urlencoding) throws UnsupportedEncodingException {
		return head(URLEncodingUtils.encode(url, urlencoding));
	}

	@Override
	public ResponseResult put(String url, Map<String, String> formData, String urlencoding, File... file) throws UnsupportedEncodingException {
		return put(URLEncodingUtils.encode(url, urlencoding), formData, file);
	}

	@Override
	public ResponseResult postInputStreamASFile(String url, InputStream is, String filename) throws IOException {
		// The whole stream is read into memory in 512-byte chunks before the request is built, and
		// the stream is not closed here. A read failure throws to the caller, because it happens
		// outside the try block.
		byte[] buf = new byte[1024/2];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len = 0;
		while(-1 != (len = is.read(buf))){
			bos.write(buf, 0, len);
		}
		ResponseResult result = new ResponseResult();
		try {
			HttpPost httppost = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity();
			ContentBody mimePart = new ByteArrayBody(bos.toByteArray(), filename);
			// The filename serves as both the part name and the file name of the part.
			reqEntity.addPart(filename,mimePart);

			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			result = ResponseHandler.handle(response);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// When HttpClient instance is no longer needed, shut down the
			// connection manager to ensure
			// immediate deallocation of all system resources
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	public ResponseResult postStringASFile(String url, String content, String filename) throws IOException {
		ResponseResult result = new ResponseResult();
		try {
			HttpPost httppost = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity();
			// The string is sent as its UTF-8 bytes, so the receiver sees a file with that
			// encoding.
			ContentBody mimePart = new ByteArrayBody(content.getBytes("UTF8"), filename);
			reqEntity.addPart(filename,mimePart);

			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			result = ResponseHandler.handle(response);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// When HttpClient instance is no longer needed, shut down the
			// connection manager to ensure
			// immediate deallocation of all system resources
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
	
}

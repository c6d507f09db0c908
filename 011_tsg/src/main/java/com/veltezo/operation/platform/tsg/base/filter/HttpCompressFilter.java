/*
 * Servlet filter that wraps a request in HttpCompressFilterWrapper when its TN-DATA-COMPRESS-TYPE
 * header maps to a type other than COMPRESS_NONE, then passes it down the chain. Requests without
 * the header, or whose servlet path matches the exclude list from the filter's init parameter,
 * pass through unchanged.
 */
package com.veltezo.operation.platform.tsg.base.filter;

import com.veltezo.operation.platform.tsg.base.core.utils.ClientCompressFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

public class HttpCompressFilter implements Filter {
    private static final Logger log = LoggerFactory.getLogger(HttpCompressFilter.class);
	private List<String> excludeList = new ArrayList<String>();
	private PathMatcher matcher = new AntPathMatcher();

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		String noDecodeStr = filterConfig.getInitParameter("exclude");
		if(null != noDecodeStr) {//需要过滤的接口列表;
			StringTokenizer st = new StringTokenizer(noDecodeStr,",");
			excludeList.clear();
			
			while(st.hasMoreTokens()) {
				excludeList.add(st.nextToken());
			}
		}
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		HttpServletRequest req = (HttpServletRequest)request;
        HttpServletResponse resp = (HttpServletResponse) response;

        // Only the servlet path is matched, not the full request URI.
        if(ifContainsInNoDecodeList(req.getServletPath())) {//为需要过滤的接口
        	chain.doFilter(req, resp);
        } else {
        	// 处理的方法：
        	String dataCompressType = req.getHeader("TN-DATA-COMPRESS-TYPE");
        	if (null != dataCompressType) {
        			int type = ClientCompressFactory.getCompressTypeFromHeanderString(dataCompressType);
        			// A header value that maps to COMPRESS_NONE passes the request on unwrapped.
        			if (ClientCompressFactory.COMPRESS_NONE != type) {
        				httpCompressdoFilter(request, response, chain, type);
        			} else {
        				chain.doFilter(req, resp);
        			}
			} else {
				chain.doFilter(req, resp);
			}
        }
	}

	
	@Override
	public void destroy() {
		
	}

	private boolean ifContainsInNoDecodeList(String servletPath) {
		boolean ret = false;
		
		if(excludeList.contains(servletPath)) {
			ret = true;
		} else {
			if(!excludeList.isEmpty()) {
				Iterator<String> iterator = excludeList.iterator();
				
				while(iterator.hasNext()) {
					String filtermapping = iterator.next();
					
					if(matcher.match(filtermapping, servletPath)) {
						ret = true;
						break;
					}
				}
			}
		}
		
		return ret;
	}

	
	/**
	 * 处理http压缩/加密请求的过滤方法
	 * @param request
	 * @param response
	 * @param chain
	 * @param compressTypeInt
	 * @throws IOException
	 * @throws ServletException
	 */
	private void httpCompressdoFilter(ServletRequest request, ServletResponse response,
		FilterChain chain,int compressTypeInt) throws IOException,
		ServletException {
		// Only the request is wrapped; the response goes down the chain unchanged.
		HttpCompressFilterWrapper httpCompressFilterWrapper = new HttpCompressFilterWrapper((HttpServletRequest)request,compressTypeInt);
		chain.doFilter(httpCompressFilterWrapper, response);
	}

}

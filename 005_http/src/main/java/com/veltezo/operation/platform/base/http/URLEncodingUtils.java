/*
 * Percent-encodes only the values in a URL's query string, using a chosen charset, and leaves the
 * path and parameter names as they are.
 */
package com.veltezo.operation.platform.base.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <p>文件名称: URLEncodingUtils.java</p>
 * <p>文件描述: url编码工具类</p>
 */
public class URLEncodingUtils {
    public static final String DEFAULT_ENCODING = "utf8";

    public static String encode(String url, String encoding) throws UnsupportedEncodingException {
        StringBuffer result = new StringBuffer();
        if (null != url && !"".equals(url)) {
            // A null encoding falls back to utf8. An unknown charset name makes URLEncoder throw
            // UnsupportedEncodingException.
            encoding = (encoding == null ? DEFAULT_ENCODING : encoding);

            // 查询参数起始位置
            int index = url.indexOf("?");
            if (-1 == index) {
                return url;
            }
            String paramStr = url.substring(index + 1);
            result.append(url.substring(0, index + 1));

            if (null != paramStr && !"".equals(paramStr)) {
                String[] pairStr = paramStr.split("&");
                int equalIndex = 0;
                int length = pairStr.length;
                for (int i = 0; i < length; i++) {
                    // Only the first '=' splits a pair, so a=b=c becomes a=b%3Dc. A pair with no
                    // '=' gives -1 here and is encoded whole as a value.
                    equalIndex = pairStr[i].indexOf("=");
                    result.append(pairStr[i].substring(0, equalIndex + 1)).append(
                            URLEncoder.encode(pairStr[i].substring(equalIndex + 1), encoding));
                    if (i != length - 1) {
                        result.append("&");
                    }
                }
            }
            return result.toString();
        } else {
            // 非有效值
            return url;
        }
    }
}

package com.veltezo.operation.platform.llt.util.regex;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class Regex {
	private static final Pattern IP = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	/**
	 * true for a dotted IPv4 address.
	 */
	public static boolean checkIp(String ip) {
		return null != ip && IP.matcher(ip).matches();
	}
}

/*
 * Exposes the platform's line separator, read once from the system property at class load.
 */
package com.veltezo.operation.platform.tbs.util.file;

/**
 * IO工具
 */
public class IOUtil {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}

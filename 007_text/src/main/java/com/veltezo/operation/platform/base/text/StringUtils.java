package com.veltezo.operation.platform.base.text;

/**
 * string helper.
 */
public class StringUtils {
    /**
     * Prevents instantiation.
     */
    private StringUtils() { }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * true for null, empty or white space only.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}

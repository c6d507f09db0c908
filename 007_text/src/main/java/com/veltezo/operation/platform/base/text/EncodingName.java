package com.veltezo.operation.platform.base.text;

/**
 * encoding name.
 */
public class EncodingName {
    /**
     * Prevents instantiation.
     */
    private EncodingName() { }

    /**
     * UTF8.
     */
    public static final String UTF8 = "utf8";
}

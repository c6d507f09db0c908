package com.veltezo.operation.platform.base.codec;

/**
 * Des类编解码异常类
 */
public class DesEncodeException extends Exception {
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 894798122053539237L;

    /**
     * 无参数构造函数
     */
    public DesEncodeException() {
        super();
    }

    /**
     * 有参数构造函数
     * @param msg 异常提示信息
     */
    public DesEncodeException(String msg) {
        super(msg);
    }

    /**
     * 有参数构造函数
     * @param message 异常提示消息
     * @param cause 异常原因
     */
    public DesEncodeException(String message, Throwable cause) {
        // Lets DesEncodeHelper report cipher and hex-decoding failures as this one checked type,
        // so callers catch only DesEncodeException.
        super(message, cause);
    }

    /**
     * 有参数构造函数
     * @param cause 异常原因
     */
    public DesEncodeException(Throwable cause) {
        super(cause);
    }
}

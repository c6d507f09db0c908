package com.veltezo.operation.platform.tsg.common;

/**
 * http响应数据类型，请求方在http header中设置【ResponseDataType.HTTP_HEAD_REQUEST_DATA_TYPE，"json/base64"】,表示返回数据类型为base64的json
 * 服务方在http header中设置【ResponseDataType.HTTP_HEAD_RESPONSE_DATA_TYPE，"json/base64"】标识返回的数据类型
 * 
 * 1、不设置ResponseDataType.HTTP_HEAD_REQUEST_DATA_TYPE ，或者为ResponseDataType.VELTEZO_RESPONSE_DATA_TYPE_JSON
 *     服务接口返回明文的json数据给接口调用方
 * 2、ResponseDataType.HTTP_HEAD_REQUEST_DATA_TYPE，ResponseDataType.VELTEZO_RESPONSE_DATA_TYPE_JSON_BASE64
 *     服务接口对json数据编码后再返回
 *
 */
public class ResponseDataType {
    /** 请求时返回数据类型：json 明文*/
    public static final String VELTEZO_RESPONSE_DATA_TYPE_JSON = "json/text";
    
    /** 请求时返回数据类型：base64编码的json*/
    public static final String VELTEZO_RESPONSE_DATA_TYPE_JSON_BASE64 = "json/base64";

    /** 请求时http hearder中标识返回数据类型*/
    public static final String HTTP_HEAD_REQUEST_DATA_TYPE = "TN-REQ-DATA-TYPE";
    
    /** 服务响应时http hearder中标识返回数据类型*/
    public static final String HTTP_HEAD_RESPONSE_DATA_TYPE = "TN-RES-DATA-TYPE";
}

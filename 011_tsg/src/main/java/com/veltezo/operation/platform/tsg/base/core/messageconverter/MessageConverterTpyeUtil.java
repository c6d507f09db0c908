/*
 * Maps the response data type header to a converter code by exact, case-sensitive comparison with
 * the two ResponseDataType constants.
 */
package com.veltezo.operation.platform.tsg.base.core.messageconverter;

import com.veltezo.operation.platform.tsg.common.ResponseDataType;

/**
 * 应答数据类型 (header TN-RES-DATA-TYPE): json/text is 2, json/base64 is 3, anything else 0.
 */
public class MessageConverterTpyeUtil {

    /**
     * A null or unknown value falls through to 0, since equals called on a constant accepts null.
     */
    public static int getMessageConverterTypeFromHttpHead(String type) {
        if (ResponseDataType.VELTEZO_RESPONSE_DATA_TYPE_JSON.equals(type)) {
            return 2;
        } else if (ResponseDataType.VELTEZO_RESPONSE_DATA_TYPE_JSON_BASE64.equals(type)) {
            return 3;
        }
        return 0;
    }
}

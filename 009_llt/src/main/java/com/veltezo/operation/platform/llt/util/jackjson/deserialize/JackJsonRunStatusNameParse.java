/*
 * Reads a JSON value as a RunStatus by its constant name through RunStatus.nameOf.
 */
package com.veltezo.operation.platform.llt.util.jackjson.deserialize;

import com.veltezo.operation.platform.llt.util.constants.RunStatus;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Javabean 字段解析/反序列化自定义-任务（执行）状态
 **/
public class JackJsonRunStatusNameParse extends JsonDeserializer<RunStatus> {
    @Override
    public RunStatus deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        String status = jp.getText();
        // Unmatched text, such as the numeric code 1 or the lower-case "running", becomes UNKNOW
        // rather than an error.
        return RunStatus.nameOf(status);
    }


}

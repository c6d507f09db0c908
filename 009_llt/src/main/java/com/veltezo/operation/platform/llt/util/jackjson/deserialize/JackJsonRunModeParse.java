/*
 * Reads a JSON value as a RunMode by numeric code. Empty, unparsable or unknown input becomes
 * EPHEMERAL instead of an error.
 */
package com.veltezo.operation.platform.llt.util.jackjson.deserialize;

import com.veltezo.operation.platform.base.text.StringUtils;
import com.veltezo.operation.platform.llt.util.constants.RunMode;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Javabean 字段解析/反序列化自定义-任务运行模式（按数值）
 **/
public class JackJsonRunModeParse extends JsonDeserializer<RunMode> {

    private static final Logger log = LoggerFactory.getLogger(JackJsonRunModeParse.class ) ;
    @Override
    public RunMode deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // getText returns the text of number and string tokens alike, so both 1 and "1" work.
        String runMode = jp.getText();

        if(StringUtils.isEmpty(runMode)){
            return RunMode.EPHEMERAL;
        }

        try {
            // The Integer unboxes to the int overload, not the name-based valueOf(String). "1"
            // gives PERSISTENT and "7" gives EPHEMERAL without a log entry. "abc" throws
            // NumberFormatException, which is caught below.
            return RunMode.valueOf(Integer.valueOf(runMode));
        }catch (Exception e){
            log.error("任务运行模式解析失败！",e);
            return RunMode.EPHEMERAL;
        }
    }
}

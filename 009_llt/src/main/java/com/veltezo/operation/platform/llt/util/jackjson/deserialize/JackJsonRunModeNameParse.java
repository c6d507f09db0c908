/*
 * Reads a JSON value as a RunMode by its constant name, passing the token text to RunMode.nameOf.
 */
package com.veltezo.operation.platform.llt.util.jackjson.deserialize;

import com.veltezo.operation.platform.llt.util.constants.RunMode;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Javabean 字段解析/反序列化自定义-任务运行模式（按名称）
 **/
public class JackJsonRunModeNameParse extends JsonDeserializer<RunMode> {

    private static final Logger log = LoggerFactory.getLogger( JackJsonRunModeNameParse.class ) ;
    @Override
    public RunMode deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        String runMode = jp.getText();

        // Never fails on unknown text: "PERSISTENT" gives PERSISTENT, and anything else gives
        // EPHEMERAL, including a numeric token such as 1.
        return RunMode.nameOf(runMode);
    }
}

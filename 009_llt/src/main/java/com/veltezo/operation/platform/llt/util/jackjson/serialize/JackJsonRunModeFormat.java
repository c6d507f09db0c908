/*
 * Writes a RunMode as its numeric code, for example PERSISTENT as 1, which is the form
 * JackJsonRunModeParse reads back to the same constant.
 */
package com.veltezo.operation.platform.llt.util.jackjson.serialize;

import com.veltezo.operation.platform.llt.util.constants.RunMode;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class JackJsonRunModeFormat extends JsonSerializer<RunMode> {
    @Override
    public void serialize(RunMode runMode, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        Integer ret = runMode == null ? null : runMode.getValue();
        // For a non-null mode the output is the bare number 0 or 1, not a quoted string.
        jgen.writeNumber( ret );
    }
}

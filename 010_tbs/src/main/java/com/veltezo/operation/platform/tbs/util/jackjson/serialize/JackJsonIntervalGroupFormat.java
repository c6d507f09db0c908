/*
 * A Jackson 1.x serializer that writes an IntervalGroup as its integer code, so PRODUCT becomes
 * the number 1.
 */
package com.veltezo.operation.platform.tbs.util.jackjson.serialize;

import com.veltezo.operation.platform.tbs.util.constants.IntervalGroup;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class JackJsonIntervalGroupFormat extends JsonSerializer<IntervalGroup>{

	@Override
	public void serialize(IntervalGroup value, JsonGenerator jgen,
			SerializerProvider provider) throws IOException,
			JsonProcessingException {
		// When handed null, it writes UN_KNOW's code 0 instead of a JSON null.
		if (value!=null) {
			jgen.writeNumber(value.getValue());
		}else{
			jgen.writeNumber(IntervalGroup.UN_KNOW.getValue());
		}
	}

}

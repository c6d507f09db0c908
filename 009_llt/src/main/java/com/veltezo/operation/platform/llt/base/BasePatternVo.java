/*
 * Renders any subclass as the JSON text of the object its getPattern returns.
 */
package com.veltezo.operation.platform.llt.base;

import com.veltezo.operation.platform.llt.util.jackjson.JackJsonUtil;

public abstract class BasePatternVo {

	public abstract Object getPattern();

	@Override
	public String toString() {
		return JackJsonUtil.toJsonSingle(getPattern());
	}

}

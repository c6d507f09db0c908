/*
 * Turns the TypeRestful and MethodRestful annotations of a named class into an ApiInfo tree.
 * Class-level data comes first, then one Function per annotated method, each with its Parameter
 * list and Return. The servlet calls it once per requested entry on a fresh instance, and it keeps
 * no state between calls.
 */
package com.veltezo.operation.platform.hogwarts.service.impl;

import com.veltezo.operation.platform.annotation.MethodRestful;
import com.veltezo.operation.platform.annotation.ParamRestful;
import com.veltezo.operation.platform.annotation.ReturnRestful;
import com.veltezo.operation.platform.annotation.TypeRestful;
import com.veltezo.operation.platform.hogwarts.api.ApiInfo;
import com.veltezo.operation.platform.hogwarts.api.Function;
import com.veltezo.operation.platform.hogwarts.api.Parameter;
import com.veltezo.operation.platform.hogwarts.api.Return;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 模块注解转换类
 */
public class SampleHandler {
	public ApiInfo getComment(String id, String className) {
		ApiInfo api = new ApiInfo();

		// Returning null here, and for an unloadable class, is what the servlet reports as
		// ClassNotFoundException.
		if (className == null || "".equals(className))
			return null;

		Class<?> clazz = null;

		try {
			// Loaded without initialization, so reading the annotations runs none of the class's
			// static code.
			clazz = Class.forName(className, false, SampleHandler.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}

		TypeRestful tr = clazz.getAnnotation(TypeRestful.class);
		// A class without TypeRestful gives an ApiInfo with no fields set rather than null, so the
		// caller cannot tell the two cases apart by checking for null.
		if (tr == null)
			return api;

		api.setClazz(className);
		api.setAuthor(tr.author());
		api.setVersion(tr.version());
		api.setDesc(tr.desc());

		List<Function> functionList = new ArrayList<Function>();
		// Only methods declared by this class are seen, whatever their access, and no inherited
		// ones; reflection fixes no order, so the order of the function list may vary.
		Method[] methods = clazz.getDeclaredMethods();

		for (Method method : methods) {
			MethodRestful mr = method.getAnnotation(MethodRestful.class);

			if (mr != null) {
				Function function = new Function();
				function.setDesc(mr.desc());
				function.setMethod(mr.method());
				function.setMapping(mr.mapping());
				function.setName(mr.name());
				function.setExample(mr.example());

				ParamRestful[] prs = mr.params();
				ReturnRestful rrs = mr.returns();

				List<Parameter> paramList = new ArrayList<Parameter>();
				Return returns = new Return();

				// Parameters keep the order of the annotation's params array; an empty array gives
				// an empty list.
				for (ParamRestful pr : prs) {
					Parameter param = new Parameter();
					param.setName(pr.name());
					param.setType(pr.type());
					param.setDesc(pr.desc());
					paramList.add(param);
				}

				// returns is a required element, so every Function gets a Return.
				returns.setType(rrs.type());
				returns.setDesc(rrs.desc());

				function.setParams(paramList);
				function.setReturns(returns);

				functionList.add(function);
			}
		}
		api.setFunc(functionList);

		return api;
	}
}

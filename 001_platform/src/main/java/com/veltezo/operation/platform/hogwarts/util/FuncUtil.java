/*
 * Parses GeneralRestful func strings into maps for DefaultHandler. Each string holds tags such as
 * @desc:text and @params:[type name desc]. getFunc splits the string on @, keys each piece by the
 * text before its first colon, and hands the params value to getParamlist. getParamlist splits
 * that value into bracketed entries, and getParam cuts each entry at its spaces. The result holds
 * one map per func string, in order.
 */
package com.veltezo.operation.platform.hogwarts.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口函数转换类
 */
public class FuncUtil {
	private static final String[] METHODINFO = {"@desc:",
		"@method:",
		"@url:",
		"@params:",
		"@return:"};

	private static final String[] METHODPROPERTY = {"desc",
		"method",
		"url",
		"params",
		"return"};

	public static List getFunclist(String[] func) {
		List list = new ArrayList();

		// An empty array gives an empty list.
		for (String str : func) {
			list.add(getFunc(str));
		}

		return list;
	}

	private static Map getFunc(String func) {
		Map funcMap = new HashMap();

		StringBuffer value = new StringBuffer();

        if (func != null && !"".equals(func)) {
            String[] temp = func.split("\\@");
            for (String s : temp) {
                if (s != null && !"".equals(s)) {
                    // Pieces with no colon are dropped.
                    if (s.indexOf(":") != -1) {
                        // A tag given twice keeps the value of its last occurrence.
                        String[] data = s.split("\\:");
                        for (int i = 1; i < data.length; i++) {
                            value.append(data[i]);
                            if (i != data.length - 1)
                                value.append(":");
                        }

                        // The params list is built from data[1] alone, so text after a further
                        // colon in it is ignored; an empty params tag gives an empty list.
                        if ("params".equals(data[0]))
                            funcMap.put("params", data.length > 1 ? getParamlist(data[1]) : new ArrayList());
                        else
                            funcMap.put(data[0], value.toString());

                        // Clears the shared buffer so the next tag's value does not start with
                        // this one's text.
                        value.delete(0, value.length());
                    }
                }
            }

            return funcMap;
        } else
            return funcMap;
    }

	private static Map getFunc(String func, boolean flag) {
		return getFunc(func);
	}

    private static List getParamlist(String paramStr) {
        // "[int id custid][int id2 custid2]" splits into "[int id custid" and "[int id2 custid2";
        // split drops the empty text after the last bracket.
        String[] param = paramStr.split("\\]");
        List list = new ArrayList();
        for (String str : param) {
            System.out.println("x:" + str.substring(1));
            // substring(1) removes the leading bracket and assumes every entry starts with one.
            list.add(getParam(str.substring(1)));
        }
        return list;
    }

    private static Map getParam(String param) {
        Map paramMap = new HashMap();
        if (param != null && !"".equals(param)) {
            int firstspace = param.indexOf(" ");
            // "int id custid" gives type "int", name "id", desc "custid"; "int id" gives an
            // empty desc.
            int secondspace = param.indexOf(" ", firstspace + 1);
            if (secondspace == -1) {
                secondspace = param.length();
            }
            paramMap.put("type", param.substring(0, firstspace));
            // trim removes the space at firstspace, which the name substring starts with.
            paramMap.put("name", param.substring(firstspace, secondspace).trim());
            paramMap.put("desc", param.substring(secondspace).trim());
        }

        return paramMap;
    }

	/**
	 * Prints each piece of a sample params string split on ], showing that every piece keeps its
	 * opening bracket.
	 */
	public static void main(String[] args) {
        String str = "[int id custid][int id2 custid2]";
        String[] s = str.split("\\]");

        for (String x : s) {
			System.out.println(x);
		}
	}
}

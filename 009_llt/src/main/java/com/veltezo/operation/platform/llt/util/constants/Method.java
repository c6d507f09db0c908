/*
 * Lists the executable methods, each with a numeric code, a short type label, the template class
 * that carries its parameters and an execution description. Interface methods use codes 1 to 4 and
 * script methods use 100 to 102; JobType groups them under INTEFACE and SCRIPT. The three static
 * lookups map a code to a label, a constant name to a constant, and a code to a constant. Each
 * scans all constants and falls back to NULL, whose template class is null.
 */
package com.veltezo.operation.platform.llt.util.constants;

import com.veltezo.operation.platform.llt.executor.data.HttpTemplateVo;
import com.veltezo.operation.platform.llt.executor.data.JavaBeanTemplateVo;
import com.veltezo.operation.platform.llt.executor.data.ScriptTemplateVo;
import com.veltezo.operation.platform.llt.executor.data.TspTemplateVo;

public  enum Method {
    NULL(0,"unknow",null,""),
    JAVABEAN_INTF(1,"javaBean", JavaBeanTemplateVo.class,"异步"),
    PHP_INTF(2,"php", HttpTemplateVo.class,"同步"),
    TSP_INTF(3,"tsp", TspTemplateVo.class, "同步"),
    RESTFUL_INTF(4,"restful", HttpTemplateVo.class, "同步"),

    /**
     * Shares the label "php" with PHP_INTF, so getDesc alone cannot tell the two apart; only the
     * code can (2 versus 100).
     */
    PHP_SCRIPT(100,"php", ScriptTemplateVo.class,"同步"),
    SHELL_SCRIPT(101,"shell", ScriptTemplateVo.class, "同步"),
    PYTHON_SCRIPT(102,"python", ScriptTemplateVo.class, "同步")
    ;
    private int value;
    private String desc;
    private Class<?> param;
    private String exectionDesc;
    Method(int value, String desc, Class<?> param, String exectionDesc) {
        this.value = value;
        this.desc = desc;
        this.param = param;
        this.exectionDesc = exectionDesc;
    }

    public static String getDesc(int value) {
        Method[] ress = Method.values();
        for (Method rs : ress) {
            if(rs.value == value) {
                return rs.desc;
            }
        }
        return  NULL.desc;
    }
    /**
     * Matches the exact constant name, case-sensitively: "PHP_SCRIPT" finds a constant, but "php"
     * or null returns NULL.
     */
    public static Method nameOf(String name) {
        Method[] ress = Method.values();
        for (Method rs : ress) {
            if(rs.name().equals(name)) {
                return rs;
            }
        }
        return  NULL;
    }
    public static Method valueOf(int value) {
        Method[] instances = Method.values();
        for (Method instance : instances) {
            if ( instance.value == value ) {
                return instance;
            }
        }

        return NULL;
    }

    public int getValue() {
        return value;
    }
    public void setValue(int value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public Class<?> getParam() {
        return param;
    }
    public void setParam(Class<?> param) {
        this.param = param;
    }

    public String getExectionDesc() {
        return exectionDesc;
    }

    public void setExectionDesc(String exectionDesc) {
        this.exectionDesc = exectionDesc;
    }
}

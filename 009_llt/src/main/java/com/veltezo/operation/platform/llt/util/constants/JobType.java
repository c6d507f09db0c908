/*
 * Defines the job kinds, each with a numeric code, a display name and the Method constants it may
 * run. Together, INTEFACE and SCRIPT cover every Method except NULL. Lookups by code fall back to
 * NULL rather than failing.
 */
package com.veltezo.operation.platform.llt.util.constants;

public enum JobType {
    NULL(0,"非法任务",null),
    INTEFACE(1,"接口任务",new Method[]{Method.JAVABEAN_INTF, Method.PHP_INTF, Method.TSP_INTF, Method.RESTFUL_INTF}),
    SCRIPT(2,"脚本任务",new Method[]{Method.PHP_SCRIPT,Method.SHELL_SCRIPT,Method.PYTHON_SCRIPT});

    private int value;
    private String name;
    /**
     * Null for NULL, so check getMethods for null before iterating it.
     */
    private Method[] methods;

    public int getValue() {
        return value;
    }
    public void setValue(int value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    JobType(int value, String name, Method[] methods) {
        this.value = value;
        this.name = name;
        this.methods = methods;
    }

    public static String getName(int value) {
        JobType[] ress = JobType.values();
        for (JobType rs : ress) {
            if(rs.value == value) {
                return rs.name;
            }
        }
        return  NULL.name;
    }

    /**
     * Scans the constants by code: 2 gives SCRIPT and 9 gives NULL. The built-in valueOf(String)
     * still matches by name and throws on unknown names.
     */
    public static JobType valueOf(int value) {
        JobType[] instances = JobType.values();
        for (JobType instance : instances) {
            if ( instance.value == value ) {
                return instance;
            }
        }

        return NULL;
    }



    public Method[] getMethods() {
        return methods;
    }

    public void setMethods(Method[] methods) {
        this.methods = methods;
    }

}

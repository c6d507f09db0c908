/*
 * Names the two run modes, short-lived and resident, with numeric codes 0 and 1. Every lookup,
 * whether by code, by constant name or for a description, falls back to EPHEMERAL when nothing
 * matches. Bad input therefore becomes the short-lived mode.
 */
package com.veltezo.operation.platform.llt.util.constants;

public enum  RunMode {
    EPHEMERAL(0,"临时的/短暂的运行方式"),

    PERSISTENT(1,"常驻的/持久的运行方式")
    ;
    private int value;
    private String desc;
    RunMode(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public static String getDesc(int value) {
        RunMode[] ress = RunMode.values();
        for (RunMode rs : ress) {
            if(rs.value == value) {
                return rs.desc;
            }
        }
        return  EPHEMERAL.desc;
    }

    /**
     * For example, 1 gives PERSISTENT, while 5 or -1 gives EPHEMERAL.
     */
    public static RunMode valueOf(int value) {
        RunMode[] instances = RunMode.values();
        for (RunMode instance : instances) {
            if ( instance.value == value ) {
                return instance;
            }
        }
        return RunMode.EPHEMERAL;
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

    /**
     * Matches the constant name exactly and case-sensitively: "persistent" or null yields
     * EPHEMERAL.
     */
    public static RunMode nameOf(String name) {
        RunMode[] ress = RunMode.values();

        for (RunMode rs : ress) {
            if(  rs.name().equals( name ) ) {
                return rs;
            }
        }
        return EPHEMERAL;
    }
}

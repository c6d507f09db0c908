/*
 * Codes the states of a task run: PENDING, RUNNING and TIMEOUT at 0 to 2, and CANCEL, ERROR and
 * STOP below zero. UNKNOW at -99 is the fallback of both lookups.
 */
package com.veltezo.operation.platform.llt.util.constants;

public enum  RunStatus {
    UNKNOW(-99),

    CANCEL(-3),
    ERROR(-2),
    STOP(-1),

    PENDING(0),
    RUNNING(1),
    TIMEOUT(2)
       ;
    private int value;
    public int getValue() {
        return value;
    }
    public void setValue(int value) {
        this.value = value;
    }

    RunStatus(int value) {
        this.value = value;
    }

    public static RunStatus nameOf(String name) {
        RunStatus[] ress = RunStatus.values();

        for (RunStatus rs : ress) {
            // toString equals name() here because no constant overrides it, so "RUNNING" matches
            // but "running" gives UNKNOW.
            if(  rs.toString().equals( name ) ) {
                return rs;
            }
        }
        return UNKNOW;
    }
    public static RunStatus valueOf(int value) {
        RunStatus[] instances = RunStatus.values();

        for (RunStatus instance : instances) {
            if( instance.value == value) {
                return instance;
            }
        }
        return UNKNOW;
    }


}

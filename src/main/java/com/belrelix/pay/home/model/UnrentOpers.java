/*
 * A read-only holder of one move-out step; both the time and the step text arrive as strings.
 */
package com.belrelix.pay.home.model;

/**
 * One step of a move-out request (/c/refund/api/applyprogress/ "opers"): its time and its text.
 */
public class UnrentOpers {

    private String oper_time;
    private String step;

    public String getOper_time() {
        return oper_time;
    }

    public String getStep() {
        return step;
    }
}

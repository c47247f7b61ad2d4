/*
 * A read-only record of one progress step read by Gson. contract_status is numeric, while the
 * title, text and time stay as the server's strings; missing keys are left as 0 or null.
 */
package com.belrelix.pay.instalments.model;

import java.io.Serializable;

/**
 * One step of a contract's progress (pay_status of /c/pay/api/listpaystatus/), read by Gson.
 */
public class PayStatusModel implements Serializable {

    private int contract_status;
    private String msg_title;
    private String msg_text;
    private String msg_time;

    public int getContract_status() {
        return contract_status;
    }

    public String getMsg_title() {
        return msg_title;
    }

    public String getMsg_text() {
        return msg_text;
    }

    public String getMsg_time() {
        return msg_time;
    }
}

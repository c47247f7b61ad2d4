/*
 * Single-method callback interface; implementers supply onTimerStop for whoever invokes it.
 */
package com.belrelix.pay.interfaces;

public interface OnDownTimerListener {

    void onTimerStop();

}

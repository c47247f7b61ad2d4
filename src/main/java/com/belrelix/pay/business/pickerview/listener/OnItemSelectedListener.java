/*
 * Callback that receives the index of a newly selected item.
 */
package com.belrelix.pay.business.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}

package com.belrelix.pay.business.pickerview.listener;

/**
 * Picker view dismiss listener
 */
public interface OnDismissListener {
    /**
     * Callback invoked when picker view dismissed
     * @param o the data bundle for onDismiss event
     */
    void onDismiss(Object o);
}

/*
 * A one-wheel picker in a bottom dialog, with all its behaviour taken from OptionsPickerView.
 */
package com.belrelix.pay.business.dialog;

import android.content.Context;

import com.belrelix.pay.business.pickerview.OptionsPickerView;

/**
 * 借款天数选择 (one wheel)
 */
public class DayDialog<T> extends OptionsPickerView<T> {

    public DayDialog(Context context) {
        super(context);
    }
}

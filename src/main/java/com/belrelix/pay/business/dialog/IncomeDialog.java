/*
 * A one-wheel picker in a bottom dialog, with all its behaviour taken from OptionsPickerView.
 */
package com.belrelix.pay.business.dialog;

import android.content.Context;

import com.belrelix.pay.business.pickerview.OptionsPickerView;

/**
 * 月收入选择 (one wheel)
 */
public class IncomeDialog<T> extends OptionsPickerView<T> {

    public IncomeDialog(Context context) {
        super(context);
    }
}

/*
 * A one-wheel picker in a bottom dialog, with all its behaviour taken from OptionsPickerView.
 */
package com.belrelix.pay.business.dialog;

import android.content.Context;

import com.belrelix.pay.business.pickerview.OptionsPickerView;

/**
 * 联系人关系选择 (one wheel)
 */
public class RelationDialog<T> extends OptionsPickerView<T> {

    public RelationDialog(Context context) {
        super(context);
    }
}

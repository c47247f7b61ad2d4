/*
 * A bottom dialog of up to three NumberPicker wheels in which each wheel's choices depend on the
 * wheel before it. setPicker stores the item lists and fills wheel one, and refreshLinked then
 * fills wheels two and three from the current positions. Scrolling wheel one resets wheel two to
 * its first item and refreshes again. Submit hands the three wheel positions to the listener, and
 * both buttons dismiss the dialog.
 */
package com.belrelix.pay.business.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.belrelix.pay.R;
import com.belrelix.pay.business.widget.BottomDialog;

import java.util.ArrayList;

/**
 * 条件选择器: up to three linked wheels (e.g. province / city / district) in a bottom dialog; the
 * submit button hands the selected positions to the listener.
 */
public class OptionsPickerView<T> extends BottomDialog implements NumberPicker.OnValueChangeListener, View.OnClickListener {

    /**
     * Receives positions (indexes) into the lists, not the items themselves.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    // Set in bindView, which the BottomDialog constructor calls: no initializers here.
    private NumberPicker mWheel1;
    /**
     * Wheels two and three are hidden whenever their list is null or empty.
     */
    private NumberPicker mWheel2;
    private NumberPicker mWheel3;
    private ArrayList<T> mItems1;
    private ArrayList<ArrayList<T>> mItems2;
    /**
     * Indexed by wheel one's position, then wheel two's position, to reach the list shown on wheel
     * three.
     */
    private ArrayList<ArrayList<ArrayList<T>>> mItems3;
    private OnOptionsSelectListener mListener;

    public OptionsPickerView(Context context) {
        super(context, R.style.BottomDialog, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.pickerview_options);
    }

    @Override
    public void bindView(View view) {
        mWheel1 = (NumberPicker) view.findViewById(R.id.options1);
        mWheel2 = (NumberPicker) view.findViewById(R.id.options2);
        mWheel3 = (NumberPicker) view.findViewById(R.id.options3);
        // Wheel three has no listener, because no other wheel depends on its value.
        mWheel1.setOnValueChangedListener(this);
        mWheel2.setOnValueChangedListener(this);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    public void setPicker(ArrayList<T> options1Items) {
        // With only one list, refreshLinked hides wheels two and three.
        setPicker(options1Items, null, null, false);
    }

    /**
     * The second and third lists hang off the first (items2.get(i) belongs to items1.get(i)); the
     * callers always pass linkage true.
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        mItems1 = options1Items;
        mItems2 = options2Items;
        mItems3 = options3Items;
        // Wheel one gets its range first, because refreshLinked reads its value to pick the lists
        // for the other wheels.
        setWheel(mWheel1, mItems1);
        refreshLinked();
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    /**
     * Sets each wheel and refreshes before setting the next one, so every value lands in the right
     * range. Example: option1 2 loads mItems2.get(2) into wheel two before option2 is applied.
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        mWheel1.setValue(option1);
        refreshLinked();
        mWheel2.setValue(option2);
        refreshLinked();
        mWheel3.setValue(option3);
    }

    /**
     * Controls whether each wheel wraps from its last item back to the first.
     */
    public void setCyclic(boolean cyclic) {
        mWheel1.setWrapSelectorWheel(cyclic);
        mWheel2.setWrapSelectorWheel(cyclic);
        mWheel3.setWrapSelectorWheel(cyclic);
    }

    /**
     * Only affects taps outside the dialog. The buttons always dismiss it.
     */
    public void setCancle(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == mWheel1) {
            // A new province makes the old city index meaningless, so wheel two goes back to its
            // first entry. Wheel three is then clamped by setWheel.
            mWheel2.setValue(0);
        }
        refreshLinked();
    }

    private void refreshLinked() {
        // Requires mItems2 to hold one list for every entry of mItems1, and mItems3 one list for
        // every pair of indexes.
        setWheel(mWheel2, mItems2 == null ? null : mItems2.get(mWheel1.getValue()));
        setWheel(mWheel3, mItems3 == null ? null : mItems3.get(mWheel1.getValue()).get(mWheel2.getValue()));
    }

    /**
     * Replaces a wheel's entries with the items' String.valueOf text, keeping its position when it
     * still fits.
     */
    private void setWheel(NumberPicker wheel, ArrayList<T> items) {
        if (items == null || items.isEmpty()) {
            wheel.setVisibility(View.GONE);
            return;
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        // Clamps the old position to the new list. Example: a wheel at 5 given 3 items ends at 2.
        int value = Math.min(wheel.getValue(), names.length - 1);
        // The old names are cleared first, so they are never paired with a range longer than they
        // are while min and max change.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(value);
        wheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit && mListener != null) {
            // All three wheel values are sent, including those of hidden wheels, which keep their
            // last value.
            mListener.onOptionsSelect(mWheel1.getValue(), mWheel2.getValue(), mWheel3.getValue());
        }
        dismiss();
    }
}

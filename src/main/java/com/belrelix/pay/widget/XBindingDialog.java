/*
 * Shows a single-button dialog built from the bindingcard_dialog_layout, with a title and two text
 * lines filled in by setters. The view is inflated and sized in the constructor, so every setter
 * can be called before show(). The positive-button overloads chain down to the String version,
 * which sets the label and the click listener.
 */
package com.belrelix.pay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrelix.pay.R;

/**
 * Customized Dialog
 */
public class XBindingDialog extends Dialog {

	private Context mContext;
	
	private View view;

	private Button positiveBtn;
	private TextView oneTv;
	private TextView twoTv;

	private TextView titleTV;

	public XBindingDialog(Context context) {
		super(context, R.style.DialogTheme);
		mContext = context;
		initView(context);
	}



	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		// The context must be an Activity, because it is cast below to get its WindowManager; any
		// other Context throws ClassCastException.
		view = View.inflate(context, R.layout.bindingcard_dialog_layout, null);
		positiveBtn = (Button) view.findViewById(R.id.positive_btn);
		titleTV = (TextView) view.findViewById(R.id.title_tv);
		oneTv = (TextView) view.findViewById(R.id.one_tv);
		twoTv = (TextView) view.findViewById(R.id.two_tv);
		WindowManager m = ((Activity)context).getWindowManager();
		Display d = m.getDefaultDisplay();
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Sets the window width to the display width minus 30 pixels, e.g. a 1080-pixel-wide
		// display gives 1050.
		p.width = (int) (d.getWidth() - 30);
		setContentView(view);
	}

    public XBindingDialog setPositiveButton(View.OnClickListener clickListener) {
        // Uses the platform's OK string, then resolves it through the int overload.
        setPositiveButton(android.R.string.ok, clickListener);
        return this;
    }

    public XBindingDialog setPositiveButton(int Id, View.OnClickListener clickListener) {
        setPositiveButton(mContext.getString(Id), clickListener);
        return this;

    }

    public XBindingDialog setPositiveButton(String str, View.OnClickListener clickListener) {
        positiveBtn.setOnClickListener(clickListener);
        positiveBtn.setText(str);
        return this;
    }

    public void setTitleTV(String str){
        titleTV.setText(str);
    }

	public void setTitleTVRed(String str){
		titleTV.setText(str);
		// The colour stays after a later setTitleTV call, because that method only changes the
		// text.
		titleTV.setTextColor(getContext().getResources().getColor(R.color.hint_info));
	}

	public void setOneTv(String str){
        oneTv.setText(str);
	}

	public void setTwoTv(String str){

		twoTv.setText(str);
	}

	
}

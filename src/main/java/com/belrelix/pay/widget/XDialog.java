/*
 * Shows a configurable dialog from the dialog_layout, whose positive and negative buttons start
 * hidden. Each setPositiveButton or setNegativeButton call reveals its button and sets its label
 * and listener. Setting a negative button also shows the splitter view. setThirdBtn shows a third
 * button row and the bind text, and setImg shows the image. Views are inflated in the constructor,
 * so these calls can be chained before show().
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelix.pay.R;

/**
 * Customized Dialog
 */
public class XDialog extends Dialog {

	private Context mContext;
	
	private View view;
	private View spliteView;
	private TextView titleTv;
	private Button positiveBtn;
	private Button negativeBtn;
	private ImageView img;
    private LinearLayout thirdLayout;
    private Button thirdBtn;
    private TextView bindTv;

	public XDialog(Context context) {
		super(context, R.style.DialogTheme);
		mContext = context;
		initView(context);
	}



	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		view = View.inflate(context, R.layout.dialog_layout, null);
		positiveBtn = (Button) view.findViewById(R.id.positive_btn);
		negativeBtn = (Button) view.findViewById(R.id.negative_btn);
		// Both buttons stay GONE unless a caller sets them, so a dialog with neither has no
		// button.
		positiveBtn.setVisibility(View.GONE);
		negativeBtn.setVisibility(View.GONE);
		spliteView = view.findViewById(R.id.splite_v);
		titleTv = (TextView) view.findViewById(R.id.title_tv);
		img = (ImageView) view.findViewById(R.id.img);
        thirdLayout = (LinearLayout) view.findViewById(R.id.third_btn_layout);
        thirdBtn = (Button) view.findViewById(R.id.third_btn);
		bindTv = (TextView) view.findViewById(R.id.bind_tv);
		// The cast requires an Activity context; otherwise it throws ClassCastException.
		WindowManager m = ((Activity)context).getWindowManager();
		Display d = m.getDefaultDisplay();
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// The window width is the full display width, e.g. 1080 pixels on a 1080-pixel-wide
		// display.
		p.width = (int) (d.getWidth());
		setContentView(view);
	}

	public XDialog setContent(String content){
		titleTv.setText(content);
		return this;
	}

	public XDialog setContent(int id){
		// Resolves the string resource, then delegates, so both overloads write the same title
		// view.
		return setContent(getContext().getString(id));
	}

    public XDialog setPositiveButton(View.OnClickListener clickListener) {
        // Labels the button with the platform's OK string.
        setPositiveButton(android.R.string.ok, clickListener);
        return this;
    }

    public XDialog setPositiveButton(int Id, View.OnClickListener clickListener) {
        setPositiveButton(mContext.getString(Id), clickListener);
        return this;

    }

    public XDialog setPositiveButton(String str, View.OnClickListener clickListener) {
        positiveBtn.setVisibility(View.VISIBLE);
        positiveBtn.setOnClickListener(clickListener);
        positiveBtn.setText(str);
        return this;
    }

	public XDialog setNegativeButton(View.OnClickListener clickListener) {
		// Labels the button with the platform's Cancel string.
		setNegativeButton(android.R.string.cancel, clickListener);
		return this;
	}

	public XDialog setNegativeButton(int Id, View.OnClickListener clickListener) {
		setNegativeButton(mContext.getString(Id), clickListener);
		return this;
	}

	public XDialog setNegativeButton(String str, View.OnClickListener clickListener) {
		negativeBtn.setVisibility(View.VISIBLE);
		// The splitter appears only with the negative button, so it never shows when only the
		// positive button is used.
		spliteView.setVisibility(View.VISIBLE);
		negativeBtn.setOnClickListener(clickListener);
		negativeBtn.setText(str);
		return this;
	}

	public void setImg(){
		img.setVisibility(View.VISIBLE);
	}

    public void setThirdBtn(View.OnClickListener clickListener) {
        thirdLayout.setVisibility(View.VISIBLE);
        // The bind text is revealed together with the third button row.
        thirdBtn.setOnClickListener(clickListener);
		bindTv.setVisibility(View.VISIBLE);
    }
	
}

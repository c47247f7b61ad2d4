/*
 * Draws a fixed 46dp circular progress badge in three layers: a light grey full disc, then a teal
 * pie slice sweeping clockwise from 12 o'clock in proportion to degree, then an inner disc inset
 * by storkeWidth. The inner disc covers all but a thin outer ring of the slice, so the progress
 * reads as a ring.
 */
package com.belrelix.pay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ContractProgressView extends View {
	//进度条进度
	private float degree = 75;
	private Paint mPaint;
	private String content = "9/12";
	private boolean isEnable = true;
	private boolean isFirst  = true;
	private boolean PERSSED = false;
	/**
	 * Width of the visible ring, in pixels: the inner disc is inset by this much on every side.
	 */
	private float storkeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
	
	public ContractProgressView(Context context, AttributeSet attrs){
		this(context,attrs,0);
	}
	
	public ContractProgressView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		initView();
	}
	
	private void initView() {
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(Color.parseColor("#ececec"));
		RectF rectOne = new RectF(0,0,getMeasuredWidth(),getMeasuredHeight());
		canvas.drawArc(rectOne, 0, 360, true, mPaint);
		// At zero or below, only the grey disc shows under the inner disc.
		if(degree > 0){
			mPaint.setColor(Color.parseColor("#3cd1c1"));
			// A start angle of -90 puts the slice's start at the top, because Android measures
			// angles clockwise from 3 o'clock.
			canvas.drawArc(rectOne, -90, 360 *degree/100, true, mPaint);
		}
		//中间圆点
		
		RectF rectTwo = new RectF(storkeWidth,storkeWidth,getMeasuredWidth()-storkeWidth,getMeasuredHeight()-storkeWidth);
		// Chooses the inner disc's fill: a slightly grey tone when set, otherwise opaque white.
		if(PERSSED){
			mPaint.setColor(Color.parseColor("#eaeaea"));
		}else{
			mPaint.setColor(0xffffffff);
		}
		canvas.drawArc(rectTwo, 0, 360, true, mPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measure specs are ignored: both sides are always 46dp converted to pixels.
		setMeasuredDimension((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,46,getResources().getDisplayMetrics())
				, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,46,getResources().getDisplayMetrics()));
	}
}

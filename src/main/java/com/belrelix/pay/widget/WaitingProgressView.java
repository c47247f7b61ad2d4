/*
 * Countdown badge: a 23dp disc whose orange outer ring turns grey clockwise once per second, with
 * the remaining count in the centre. startView runs a background thread for number rounds of ten
 * 100ms steps, updating progressed and progressNumber. It calls refreshView on each step,
 * onACircleCompleted after each round and onTimeOver at the end. The view never invalidates
 * itself, so the listener's refreshView must trigger the redraw. refresh() ends the count early,
 * while setSTART(false) and detaching stop it and drop the listener.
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

/**
 * 运动倒数计时view
 */
public class WaitingProgressView extends View {
	
	/**
	 * Makes the first onDraw show the full count before any countdown has started.
	 */
	private boolean ISFIRST = true;
	private boolean START = false;
	// 置为true后，计时线程提前结束
	private boolean REFRESH = false;
	//触发回调函数
	private ACircleListener mACircleListener;
	/**
	 * Grey marks the elapsed part of the ring; the orange notProgressColor marks the rest and also
	 * colours the number.
	 */
	private String progressedColor = "#a9a9a9";
	private String notProgressColor = "#ff7d44";
	
	private String normalBgColor = "#f4f4f4";
	
	// 已经走过的度数
	private int progressed = 0;
	
	/**
	 * Number of one-second rounds; the thread reads it when startView runs, so set it first.
	 */
	private int number = 10;
	
	/**
	 * Count shown while running, number - j; with number 10 and round j = 3 it shows 7.
	 */
	private int progressNumber = 0;
	
	

	/**
	 * Passing false clears the listener, and the running thread's inner loop breaks on the next
	 * step, so no further callbacks are delivered.
	 */
	public void setSTART(boolean isStart){
		START = isStart;
		if(!START){
			mACircleListener = null;
		}
	}
	
	public boolean isStart(){
		return START;
	}
	
	public void setNumber(int i){
		number = i;
	}
	
	private int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
	
	/**
	 * All three callbacks run on the thread created by startView, not the UI thread.
	 */
	public interface ACircleListener{
		
		public void onTimeOver();
		
		public void onACircleCompleted();
		
		public void refreshView();
		
	}
	
	private Paint mPaint;

	public WaitingProgressView(Context context) {
		this(context,null);
	}

	public WaitingProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WaitingProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();

	}

	
	private void initView(){
		
        mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor(notProgressColor));
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
        
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(ISFIRST){
			drawView(canvas);
			ISFIRST = false;
		}
		// During a countdown, the remaining count is drawn in place of number.
		if(START){
			drawView(canvas,progressNumber);
		}
		

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		START = false;
		mACircleListener = null;
	}
	
	/**
	 * The progress display is reset and any earlier refresh request is discarded before the thread
	 * starts.
	 */
	public void startView(){
		progressNumber = 0;
		REFRESH = false;
		START = true;
		if(START){
			new Thread(new Runnable(){
				public void run(){
					// Rounds run for j = 0 to number - 1. A refresh sets j to number, so after
					// that round's onACircleCompleted the j++ pushes it past the bound, and
					// onTimeOver still fires.
					for (int j = 0; j <= number; j++) {
						if(j == number){
							break;
						}
						for(int i = 1;i<=10;i++){
							if(REFRESH){
								REFRESH = false;
								j = number;
								break;
							}
							if(START){
								// Ten steps of 36 degrees fill the ring (36 to 360) in one second
								// of 100ms sleeps.
								progressed = 36*i;
								progressNumber = number - j;
								// The listener is copied to a local first so that a concurrent
								// clear between the null check and the call cannot cause a
								// NullPointerException.
								ACircleListener listener = mACircleListener;
								if(listener != null){
									listener.refreshView();
								}
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else{
								break;
							}
							
						}
						
						ACircleListener circleListener = mACircleListener;
						if(circleListener != null){
							circleListener.onACircleCompleted();
						}
					}
					
					ACircleListener overListener = mACircleListener;
					if(overListener != null){
						overListener.onTimeOver();
					}
					
				}
			}).start();

		}
		
	}
	
	public void refresh(){
		REFRESH = true;
	}
	
	private void drawView(Canvas canvas){
		drawView(canvas,number);
	}
	

	private void drawView(Canvas canvas,int number){
		
		// progressed is zero only before the thread's first step, and drawing in that state clears
		// START.
		if(progressed == 0)	START = false;

		
		mPaint.setColor(Color.parseColor(progressedColor));
		RectF rectF = new RectF(0,0,getMeasuredWidth(),getMeasuredHeight());
		// Grey covers the elapsed sweep from the top, orange the remainder. With progressed 108,
		// grey spans 108 degrees and orange 252.
		canvas.drawArc(rectF, -90, progressed, true, mPaint);
		mPaint.setColor(Color.parseColor(notProgressColor));
		canvas.drawArc(rectF,progressed - 90 ,360 - progressed,true,mPaint);
		mPaint.setColor(Color.parseColor(normalBgColor));
		// The inner background disc is inset by borderWidth, which leaves only the two-coloured
		// ring visible.
		RectF rectFT = new RectF(borderWidth,borderWidth,getMeasuredWidth()-borderWidth,getMeasuredHeight()-borderWidth);
		canvas.drawArc(rectFT, 0, 360, true, mPaint);
		mPaint.setColor(Color.parseColor(notProgressColor));
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		// With centred alignment, the baseline is lowered by the font's descent plus 3px to sit
		// the digits roughly at mid-height.
		canvas.drawText(number+"",getMeasuredWidth()/2,getMeasuredHeight()/2+fontMetrics.descent+3,mPaint);
		
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The size is fixed at 23dp square whatever the layout requests.
		setMeasuredDimension((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
				, 23
				, getResources().getDisplayMetrics())
				,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
						, 23
						, getResources().getDisplayMetrics()));
	}
	
	public void setACircleListener(ACircleListener aCircleListener){
		mACircleListener = aCircleListener;
	}
	
}

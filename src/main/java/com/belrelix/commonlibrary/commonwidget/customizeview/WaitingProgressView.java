/*
 * A fixed 23dp countdown ring. A background thread advances a sweep angle in ten 36-degree steps
 * per second and counts down from number to 1, while onDraw paints the swept and remaining wedges,
 * an inner disc and the current count. The thread never touches the view itself: it reports each
 * step through ACircleListener.refreshView, and the listener has to request the redraw. startView
 * launches a run and refresh ends it early. setSTART(false), or detaching from the window, drops
 * the listener and makes the thread finish without sleeping, so its final callbacks are not
 * delivered.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * [自定义进度条]
 */

public class WaitingProgressView extends View {

    private Paint mPaint;

    /**
     * ISFIRST makes the first onDraw paint the idle ring; START gates both countdown drawing and
     * the worker loop; REFRESH asks the worker to end the run.
     */
    private boolean ISFIRST = true,START = false,REFRESH = false;

    private  String progressedColor = "#a9a9a9";

    private  String notProgressColor = "#ff7d44";

    private String normalBgColor = "#f4f4f4";

    /**
     * Sweep angle in degrees, written by the worker: step j sets j*36, so step 10 completes the
     * circle at 360.
     */
    private int progressed = 0;

    /**
     * Number of one-second circles; the worker reads it as its loop bound, so it should be set
     * before startView.
     */
    private int number = 10;

    /**
     * Count shown during a run, going from number down to 1.
     */
    private int progressNumber = 0;

    private int borderWidth;

    private ACircleListener mACircleListener;

    public interface ACircleListener{
        void onTimeOver();

        void onACircleCompleted();

        void refreshView();

    }

    public WaitingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Ring thickness: the inner disc is inset by this many pixels, e.g. 1.5dp at density 2
        // gives (int)3.0 = 3 px.
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1.5f,getResources().getDisplayMetrics());
        initView();
    }

    public WaitingProgressView(Context context) {
        this(context,null);
    }

    public WaitingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    /**
     * Passing false also drops the listener, so a running worker reports nothing more.
     */
    public void setSTART(boolean isStart){
        START = isStart;
        if(START ==false){
            mACircleListener = null;
        }
    }

    public boolean isStart(){
        return START;
    }

    public void setNumber(int num){
          this.number = num;
    }

    private void initView(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor(notProgressColor));
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,14,getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first draw shows the full configured number; because progressed is still 0 at that
        // point, that draw also clears START.
        if(ISFIRST){
            drawView(canvas);
            ISFIRST = false;
        }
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
     * Each call starts a new worker thread; progressNumber and REFRESH are reset first so the
     * count starts from number.
     */
    public void startView(){
        progressNumber = 0;
        REFRESH = false;
        START = true;
        if(START){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The i == number break makes the outer loop run exactly number circles (i =
                    // 0..number-1); with number 0 or below, no circle runs and onTimeOver fires at
                    // once.
                    for(int i = 0; i<= number;i++){
                        if(i == number){
                            break;
                        }
                        for(int j = 1; j<= 10;j++){
                             // Setting i to number ends the run: after onACircleCompleted, the
                             // outer i++ exceeds the bound, the loop exits and onTimeOver fires.
                             if(REFRESH){
                                 REFRESH = false;
                                 i = number;
                                 break;
                             }
                             if(!START){
                                 break;
                             }
                             // With number 3, the second circle (i = 1) at step j = 4 gives a
                             // 144-degree sweep and displays 2.
                             progressed = j * 36;
                             progressNumber = number - i;
                            // The listener is read into a local once, so a concurrent null from
                            // setSTART or detach cannot take effect between the null check and the
                            // call.
                            ACircleListener listener = mACircleListener;
                            if(listener!=null){
                                listener.refreshView();
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Fires after every circle, including one cut short by refresh or by START
                        // turning false.
                        ACircleListener circleListener = mACircleListener;
                        if(circleListener!=null){
                            circleListener.onACircleCompleted();
                        }
                    }
                    ACircleListener overListener = mACircleListener;
                    if(overListener!=null){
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
        // Idle drawing shows the configured total instead of the running count.
        drawView(canvas,number);
    }

    private void drawView(Canvas canvas,int number){
        //首次绘制效果
        if(progressed == 0){
            // Reached while progressed is still 0, as on a draw before the worker's first step;
            // clearing START here also makes a running worker stop at its next check.
            START = false;
        }
        //设置扇形
        mPaint.setColor(Color.parseColor(progressedColor));
        RectF rectF = new RectF(0,0,getMeasuredWidth(), getMeasuredHeight());
        // Both wedges start at -90 degrees (12 o'clock) and sweep clockwise: the first covers
        // progressed degrees and the second the remaining 360 - progressed.
        canvas.drawArc(rectF,-90,progressed,true,mPaint);
        //扇形
        mPaint.setColor(Color.parseColor(notProgressColor));
        canvas.drawArc(rectF,progressed-90,360 - progressed,true,mPaint);
        //绘制圆
        mPaint.setColor(Color.parseColor(normalBgColor));
        RectF rectFT = new RectF(borderWidth,borderWidth, getMeasuredWidth()-borderWidth, getMeasuredHeight()-borderWidth);
        // The inner disc covers the wedge centers, so only a ring borderWidth wide stays visible.
        canvas.drawArc(rectFT,0,360,true,mPaint);
        //设置数字
        mPaint.setColor(Color.parseColor(notProgressColor));
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        Paint.FontMetrics fm = fontMetrics;
        // The baseline sits at the vertical center plus the font descent and 3 px; horizontal
        // centering relies on the CENTER alignment set in initView.
        canvas.drawText(""+number, getMeasuredWidth()/2, (getMeasuredHeight()/2+fm.descent+3), mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //固定宽高为23dp
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,23,getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,23,getResources().getDisplayMetrics());
        // Measure specs from the parent are ignored, so the layout's width and height have no
        // effect.
        setMeasuredDimension(width,height);
    }

    /**
     * Callbacks arrive on the worker thread, so a listener has to move view updates such as
     * invalidation onto the main thread.
     */
    public void setACircleListener(ACircleListener aCircleListener) {
        this.mACircleListener = aCircleListener;
    }
}

/*
 * Bottom dialog that collects the SMS code for a borrow request. When bound, it wires the views,
 * schedules the soft keyboard, starts the countdown timer on the code button and posts a captcha
 * request at once. The code button asks again only after the timer has stopped and relabelled it.
 * Pressing the start button checks the entered code; with six characters and a registered
 * ConfirmBorrowCallBak, the dialog dismisses and hands the code to that callback, which performs
 * the borrow.
 */
package com.belrelix.pay.business.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.RegexUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.XProgressDialog;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.CallSecurityCountDownTimer;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.interfaces.OnDownTimerListener;
import com.belrelix.pay.R;
import com.belrelix.pay.business.widget.BottomDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 借款短信验证码界面
 *
 */
public class BorrowDialog extends BottomDialog implements View.OnClickListener {

    private Context mContext;
    //余额
    private TextView tvMoney;
    //手机号
    private TextView tvPhone;
    //验证码
    private EditText etVerfity;
    //发送验证码按钮
    private Button btnCode;
    //关闭按钮
    private ImageView ivClose;
    //发起借款按钮
    private Button btnStart;
    //获取验证码短信计时
    private  CallSecurityCountDownTimer mSecurityCountDownTimer;

    private XProgressDialog xProgressDialog;
    //验证码发送网络请求
    private HfqHttp hfqHttp;

    public BorrowDialog(Context activity) {
        super(activity, R.style.BottomDialog, -2, R.layout.activity_borrow);
        mContext = activity;
        xProgressDialog = new XProgressDialog(mContext);
    }

    @Override
    public void bindView(View view) {
        // The order matters: initView must run first because showSoftWindow's task and initData
        // both use the views it finds, and initData's timer is bound to btnCode.
        initView(view);
        showSoftWindow();
        initData();
    }

    /**
     * 设置余额
     * @param money
     */
    public void setMoney(String money){
        // tvMoney is only assigned in initView, so this must be called after the view has been
        // bound; setBtnText has the same requirement for btnStart.
        tvMoney.setText(money);
    }

    /**
     * 设置发起借款按钮上的文字
     * @param strValue
     */
    public void setBtnText(String strValue){
        btnStart.setText(strValue);
    }

    //收起键盘并关闭dialog
    public void initialUI(){
        // Hides the keyboard tied to the code field before dismissing.
        SystemUtils.hide_keyboard_from(mContext, etVerfity);
        dismiss();
    }


    private void initView(View view){
        tvMoney = (TextView) view.findViewById(R.id.tv_money);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);

        etVerfity = (EditText) view.findViewById(R.id.captcha_et);
        // Focus is requested here so the delayed showSoftInput in showSoftWindow has a focused
        // target.
        etVerfity.setFocusable(true);
        etVerfity.setFocusableInTouchMode(true);
        etVerfity.requestFocus();

        btnCode = (Button) view.findViewById(R.id.code_btn);
        btnCode.setOnClickListener(this);
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        btnStart = (Button) view.findViewById(R.id.btn_start);
        btnStart.setOnClickListener(this);

    }

    private void initData(){
        hfqHttp = new HfqHttp();
        tvPhone.setText("输入登录手机号 " + RegexUtils.hidePhone(UserManager.getUserPhone()) + " 收到的短信验证码");
        mSecurityCountDownTimer = new CallSecurityCountDownTimer(new OnDownTimerListener() {
            @Override
            public void onTimerStop() {
                // When the countdown ends, the button is re-enabled and its text becomes 重新获取, the
                // exact string onClick checks before allowing another request.
                btnCode.setEnabled(true);
                btnCode.setText("重新获取");
                btnCode.setTextColor(mContext.getResources().getColor(R.color.main_color));
            }
        }, btnCode);
        mSecurityCountDownTimer.setOnStartTick(new CallSecurityCountDownTimer.OnStartTick() {
        });

        // The first countdown is started together with the first captcha request.
        mSecurityCountDownTimer.start();

        reqGetCaptCha();
    }

    /**
     * 请求获取验证码
     */
    private void reqGetCaptCha() {
        // Posts the user's phone with method and api_url parameters through the gateway. Both
        // callbacks only defer to HfqRequestCallBack, so success or failure is not reflected in
        // this dialog.
        HfqParams params = new HfqParams();
        params.addParameter("user_mobile", UserManager.getUserPhone());
        params.addParameter("method", "post");
        params.addParameter("api_url", "/v1/api/sms/captcha/");

        hfqHttp.post("https://gateway.paysvc.example/c/pdl", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObj) {
                super.onCallSuccess(jsonObj);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
            mSecurityCountDownTimer = null;
        } else if (id == R.id.btn_start) {
            doBorrow();
        } else if (id == R.id.code_btn) {
            //获取验证码
            String strValue = btnCode.getText().toString().trim();
            // Taps are ignored unless the button reads 重新获取, that is, until onTimerStop has run at
            // least once.
            if(strValue.equals("重新获取")){
                againGetVerfityCode();
            }

        }
    }

    /**
     * 发起借款请求
     */
    private void doBorrow() {

        // The code is trimmed, then must be non-empty and exactly six characters; e.g. "12345"
        // shows 请输入正确的验证码 and keeps the dialog open.
        String strCode = etVerfity.getText().toString().trim();
        if(!TextUtils.isEmpty(strCode)){
            if(strCode.length() == 6){
                // With no callback registered, a valid code does nothing and the dialog stays
                // open; otherwise the dialog is dismissed before the callback runs.
                if(callBak != null){
                    dismiss();
                    callBak.doBorrow(strCode);
                }
            } else {
                ToastTools.showToast("请输入正确的验证码");
            }
        } else {
            ToastTools.showToast("请输入验证码");
        }
    }

    /**
     * 重新获取验证码
     */
    private void againGetVerfityCode(){
        // Restarts the same timer and requests a new code in one step.
        mSecurityCountDownTimer.start();
        reqGetCaptCha();
    }

    private ConfirmBorrowCallBak callBak;
    public void setConfirmBorrowCallBak(ConfirmBorrowCallBak callBak){
        this.callBak = callBak;
    }
    /**
     * Implemented by the host to perform the borrow with the six-character code from doBorrow.
     */
    public interface ConfirmBorrowCallBak {
        public void doBorrow(String verifyCode);
    }

    private void showSoftWindow() {
        // The keyboard is requested 400 ms later on the Timer's own thread, so the request comes
        // after bindView has returned.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) etVerfity.getContext().getSystemService("input_method");
                inputManager.showSoftInput(etVerfity, 0);
            }
        }, 400);
    }

    private DialogInterface.OnKeyListener mListener;

}

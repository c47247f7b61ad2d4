/*
 * Gesture lock screen with two modes chosen by the issetPwd intent extra. In create mode the user
 * draws a pattern of at least four cells and redraws it to confirm. The matching pattern's
 * cell-index string is then posted to the server and its hash stored in ACache. In verify mode
 * each drawing is turned into the same index string and compared with the password extra: a match
 * opens OpenLockActivity, and the fifth miss sends the user to password or phone verification,
 * chosen by the server reply requested in onCreate.
 */
package com.belrelix.locklibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.AppManager;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.loackview.util.LockPatternUtil;
import com.belrelix.commonlibrary.commonwidget.loackview.widget.LockPatternIndicator;
import com.belrelix.commonlibrary.commonwidget.loackview.widget.LockPatternView;
import com.belrelix.commonlibrary.commonwidget.loackview.widget.LockPatternView.Cell;
import com.belrelix.commonlibrary.commonwidget.loackview.widget.LockPatternView.DisplayMode;
import com.belrelix.locklibrary.R;
import com.belrelix.locklibrary.util.anim.AnimationUtil;
import com.belrelix.locklibrary.util.cache.ACache;
import com.belrelix.loginlibrary.login.http.HfqLoginCallBack;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Same path as IMeterProvider.LUCK_ACT_METER, so ARouter navigation to that constant lands here.
 */
@Route(path = "/luck/act/luck")
public class LockActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Milliseconds that an error drawing stays on screen before the view clears it.
     */
    private static final long DELAYTIME = 600L;
    /**
     * Expected index string in verify mode; it is dereferenced when comparing, so the password
     * extra must be present whenever issetPwd is true.
     */
    private String mPassword;
    /**
     * True selects verify mode and false selects create mode; toIntent passes no extras, so it
     * always opens create mode.
     */
    private boolean isSetPwd;
    /**
     * Picks the forgot-password target; it stays false until reqUserSetPwd succeeds, so a fifth
     * miss before that reply goes to phone verification.
     */
    private boolean isPwdLogin;
    private ACache aCache;
    /**
     * Counts wrong verify-mode drawings of four or more cells; shorter drawings are not counted,
     * and resuming the screen does not reset it.
     */
    private int errorCount;
    /**
     * First create-mode drawing; it stays null until a drawing of four or more cells is accepted,
     * and later drawings are checked against it.
     */
    private List<Cell> mChosenPattern = null;

    private ImageView ivLockState;
    private LockPatternIndicator lockPatternIndicator;
    private LockPatternView lockPatternView;
    private TextView messageTv;
    private Button resetBtn;

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Cancels any delayed clear left from an earlier error, so it cannot wipe the drawing
            // that is now starting.
            lockPatternView.removePostClearPatternRunnable();
            lockPatternView.setPattern(DisplayMode.DEFAULT);
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            if (!isSetPwd) {
                if (mChosenPattern == null && pattern.size() >= 4) {
                    // Copied so that the kept first drawing does not depend on the list object the
                    // view passes in.
                    mChosenPattern = new ArrayList<Cell>(pattern);
                    updateStatus(Status.CORRECT, pattern);
                } else if (mChosenPattern == null && pattern.size() < 4) {
                    updateStatus(Status.LESSERROR, pattern);
                } else if (mChosenPattern != null) {
                    if (mChosenPattern.equals(pattern)) {
                        updateStatus(Status.CONFIRMCORRECT, pattern);
                    } else {
                        updateStatus(Status.CONFIRMERROR, pattern);
                    }
                }
            } else {
                if (pattern.size() >= 4) {
                    // Compares cell-index strings, e.g. cells with indexes 0, 4, 8 and 5 give
                    // "0485".
                    if(mPassword.equals(getGesturePwd(pattern))){
                        updateStatus(Status.GESTURESUCCEED, pattern);
                    }
                    else{
                        errorCount++;
                        // The first four misses show an error; the fifth shows none, opens
                        // verification and starts the count again at zero.
                        if (errorCount == 5){
                            jumbForgetGesture();
                            errorCount = 0;
                        }else{
                            updateStatus(Status.CONFIRMERROR, pattern);
                        }
                    }

                } else if (pattern.size() < 4) {
                    updateStatus(Status.LESSERROR, pattern);
                }
            }
        }
    };

    public static void toIntent(Context context) {
        Intent intent = new Intent(context, LockActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        AppManager.getAppManager().addActivity(this);
        initTitle();
        initView();
        // Runs after initView, because it attaches the listener to the view found there.
        initLockPatte();
        // Sends the user's phone number, so the reply can set isPwdLogin before any
        // forgot-password jump.
        reqUserSetPwd();
    }

    private void initTitle() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.title_line).setVisibility(View.INVISIBLE);
    }

    private void initView() {
        lockPatternIndicator = (LockPatternIndicator) findViewById(R.id.lockPatterIndicator);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        messageTv = (TextView) findViewById(R.id.messageTv);
        resetBtn = (Button) findViewById(R.id.resetBtn);
        ivLockState = (ImageView) findViewById(R.id.ivLockState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPassword = getIntent().getStringExtra("password");
        isSetPwd = getIntent().getBooleanExtra("issetPwd", false);
        updataGestureState();
    }

    private void updataGestureState(){
        // Verify mode swaps the pattern indicator for the lock icon and shows the reset button;
        // create mode only hides the button.
        if(isSetPwd){
            lockPatternIndicator.setVisibility(View.GONE);
            ivLockState.setVisibility(View.VISIBLE);
            messageTv.setText("请输入手势密码");
            resetBtn.setVisibility(View.VISIBLE);
        } else {
            resetBtn.setVisibility(View.GONE);
        }
    }

    private void initLockPatte() {
        aCache = ACache.get(this);
        lockPatternView.setOnPatternListener(patternListener);
    }

    /**
     * Concatenates each cell's index in drawing order with no separator; this string is both what
     * gets posted and what verify mode compares.
     */
    private String getGesturePwd(List<Cell> pattern){
        StringBuilder lockInt = new StringBuilder();
        for (int i = 0; i < pattern.size(); i++) {
            Cell cell = pattern.get(i);
            lockInt.append(cell.getIndex());
        }
        return lockInt.toString();
    }

    /**
     * Applies the status's text and color first, then its display action; CONFIRMCORRECT and
     * GESTURESUCCEED both go to saveChosenPattern, which branches on isSetPwd.
     */
    private void updateStatus(Status status, List<LockPatternView.Cell> pattern) {
        messageTv.setTextColor(getResources().getColor(status.colorId));
        messageTv.setText(status.strId);
        switch (status) {
            case DEFAULT:
                lockPatternView.setPattern(DisplayMode.DEFAULT);
                break;
            case CORRECT:
                // Mirrors the accepted first drawing onto the indicator before the confirmation
                // drawing.
                updateLockPatternIndicator();
                lockPatternView.setPattern(DisplayMode.DEFAULT);
                break;
            case GESTURESUCCEED:
                saveChosenPattern(pattern);
                lockPatternView.setPattern(DisplayMode.DEFAULT);
                break;
            case LESSERROR:
                // Shakes the view but resets it at once, unlike CONFIRMERROR, which leaves the
                // error pattern up for DELAYTIME first.
                AnimationUtil.startAnim(this, lockPatternView);
                lockPatternView.setPattern(DisplayMode.DEFAULT);
                 break;
            case CONFIRMERROR:
                AnimationUtil.startAnim(this, lockPatternView);
                lockPatternView.setPattern(DisplayMode.ERROR);
                lockPatternView.postClearPatternRunnable(LockActivity.DELAYTIME);
                break;
            case CONFIRMCORRECT:
                saveChosenPattern(pattern);
                lockPatternView.setPattern(DisplayMode.DEFAULT);
                break;
        }
    }

    private void updateLockPatternIndicator() {
        if (mChosenPattern != null) {
            lockPatternIndicator.setIndicator(mChosenPattern);
        }
    }

    private void saveChosenPattern(List<Cell> cells) {
        if (!isSetPwd) {
            // The success toast appears before the server replies; a failed request later clears
            // aCache and resets the view.
            ToastTools.showToast("手势密码设置成功");
            String mPwd = getGesturePwd(cells);
            reqUpdateGesturePwd(mPwd);
            // 此处先写会接口，再存cache
            byte[] bytes = LockPatternUtil.patternToHash(cells);
            aCache.put("GesturePassword", bytes);

        }else{
            // Verify mode: the drawing already matched mPassword, so unlocking goes ahead with no
            // server call.
            setLockPatternSuccess();
        }
    }

    private void setLockPatternSuccess(){
        // Opens the next screen, then finishes every activity AppManager tracks, including this
        // one, which registered itself in onCreate.
        OpenLockActivity.toIntent(this);
        AppManager.getAppManager().finishAllActivity();
    }

    @Override
    public void onClick(View v) {
        // Only the back icon uses this listener, and it closes the whole tracked activity stack,
        // not just this screen.
        AppManager.getAppManager().finishAllActivity();
    }

    public void click$Button(View view) {
        // Uses the same targets as jumbForgetGesture but leaves the pattern view and message as
        // they are.
        forgetPwd();
    }

    private void jumbForgetGesture(){
        if(isPwdLogin){
            PwdVerifyActivity.toIntent(this);
        } else{
            PhoneVerifyActivity.toIntent(this, true);
        }
        // Resets the view and prompt so that returning from verification shows a clean lock
        // screen.
        lockPatternView.removePostClearPatternRunnable();
        lockPatternView.setPattern(DisplayMode.DEFAULT);
        messageTv.setText("请输入手势密码");
        messageTv.setTextColor(getResources().getColor(R.color.grey_64908c));
    }

    private void forgetPwd() {
        if (isPwdLogin) {
            PwdVerifyActivity.toIntent(this);
        } else {
            PhoneVerifyActivity.toIntent(this, true);
        }
    }

    /**
     * Posts the index string together with the user's phone; on success the screen unlocks through
     * setLockPatternSuccess.
     */
    private void reqUpdateGesturePwd(final String password) {
        com.belrelix.commonlibrary.commonhttp.HfqParams params = new com.belrelix.commonlibrary.commonhttp.HfqParams();
        params.addParameter("gesturePwd", password);
        params.addParameter("phone", com.belrelix.commonlibrary.commonbase.UserManager.getUserPhone());
        hfqHttp.post("https://www.rentlock.example/c/doorlock/api/updategesturepwd/", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                setLockPatternSuccess();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // Undoes the cache write made in saveChosenPattern and resets the count and view;
                // mChosenPattern stays set, so the next drawing is checked as a confirmation
                // again.
                aCache.clear();
                errorCount = 0;
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);

            }
        });
    }

    private void reqUserSetPwd() {
        com.belrelix.commonlibrary.commonhttp.HfqParams params = new com.belrelix.commonlibrary.commonhttp.HfqParams();
        params.addParameter("phone", com.belrelix.commonlibrary.commonbase.UserManager.getUserPhone());
        hfqHttp.post("https://www.rentlock.example/c/user/api/userpwdset/", params, new HfqLoginCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                isPwdLogin = true;
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // Only a failure with no exception and exactly this code string clears the flag;
                // any other failure leaves it unchanged.
                if (e == null) {
                    if ("01320054".equals(s)) {
                        isPwdLogin = false;
                    }
                }
            }
        });
    }

    /**
     * Each status pairs a message string with a text color resource; the two error states share
     * one color and the others share another.
     */
    private enum Status {
        DEFAULT(R.string.create_gesture_default, R.color.grey_64908c),
        CORRECT(R.string.create_gesture_correct, R.color.grey_64908c),
        LESSERROR(R.string.create_gesture_less_error, R.color.red_f4333c),
        CONFIRMERROR(R.string.create_gesture_confirm_error, R.color.red_f4333c),
        CONFIRMCORRECT(R.string.create_gesture_confirm_correct, R.color.grey_64908c),
        GESTURESUCCEED(R.string.gesture_succeed, R.color.grey_64908c);

        private int strId;
        private int colorId;

        private Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }
    }
}

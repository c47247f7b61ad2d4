/*
 * Shows the signed-in user's profile and starts the screens that edit it. Each onStart posts a
 * detail request, and its callback fills the fields, masks the ID number and phone, and unlocks
 * the gender and ID rows only when those values are missing. The click$ handlers open a gender
 * picker, the name/ID and address editors, the bank-card flow, the agreement page or a logout
 * confirmation. Results from the editors come back through onActivityResult and are written
 * straight into the views. A single ProgressDialog is shown while the bank-card list loads.
 */
package com.belrelix.pay.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.HfqApplication;
import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.manager.UserManager;
import com.belrelix.pay.model.BankCardModel;
import com.belrelix.pay.model.UserModel;
import com.belrelix.pay.utils.FileUtils;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.LogoutUtils;
import com.belrelix.pay.utils.RegexUtils;
import com.belrelix.pay.widget.XDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    private TextView userPhone_tv;
    private TextView username_tv;
    private TextView userId_tv;
    private TextView userAddress_tv;
    private TextView userGender_tv;

    /**
     * 1 and 2 are the two known genders; any other value is treated as unset and lets the user
     * pick one.
     */
    private int gender;
    private int can_edit_gender;

    private java.lang.String name;

    private java.lang.String user_id_no;

    private java.lang.String home_address;

    private java.lang.String work_address;

    private java.lang.String phone;
    private TextView userWorkAddress_tv;

    private ProgressDialog mProgressBar;

    /**
     * Request codes for the editing screens. onActivityResult branches on resultCode, not on
     * these.
     */
    public static final int USER_ID_CODE = 0;
    public static final int USER_HOME_ADDRESS = 1;
    public static final int USER_WORK_ADDRESS = 2;

    private ArrayList<BankCardModel> bankCardModels;

    private RelativeLayout rl_gender;

    private RelativeLayout rl_userId;

    private ImageView iv_genderNext;

    private ImageView iv_userIdNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initView();
    }

    private void initView() {
        username_tv = (TextView) findViewById(R.id.username_tv);
        userId_tv = (TextView) findViewById(R.id.userId_tv);
        userPhone_tv = (TextView) findViewById(R.id.userPhone_tv);
        userWorkAddress_tv = (TextView) findViewById(R.id.userWorkAddress_tv);
        userGender_tv = (TextView) findViewById(R.id.userGender_tv);
        userAddress_tv = (TextView) findViewById(R.id.userAddress_tv);
        iv_genderNext = (ImageView) findViewById(R.id.iv_genderNext);
        iv_userIdNext = (ImageView) findViewById(R.id.iv_userIdNext);
        rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
        rl_userId = (RelativeLayout) findViewById(R.id.rl_userId);

        // The gender row stays disabled until the detail response shows that no gender is set.
        rl_gender.setEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to this screen, so the views are refreshed after an editor closes.
        requestGetUserInfo();
    }

    private RequestCallBack userInfoCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            UserModel userModel = JsonUtils.parseUserModel(jsonObject);
            name = userModel.getName();
            user_id_no = userModel.getUser_id_no();
            home_address = userModel.getHome_address();
            work_address = userModel.getWork_address();
            phone = userModel.getUser_mobile();
            // An empty mobile number in the response falls back to the number held by UserManager.
            if (phone.equals("")) {
                phone = UserManager.getUserPhone();
            }
            gender = userModel.getUser_sex();
            can_edit_gender = userModel.getCan_edit_gender();

            username_tv.setText(name);
            // The name is shown only if it passes RegexUtils.checkName; otherwise it is left
            // blank, which later unlocks the ID row.
            if (!RegexUtils.checkName(name)) {
                username_tv.setText("");
            }

            // 身份证号只显示前六位和第十五位之后
            if (!user_id_no.equals("") && user_id_no.length() > 14) {
                // For example, the 18-character value 123456789012345678 is shown as
                // 123456********5678: the first six characters, eight stars, then everything from
                // index 14.
                userId_tv.setText(user_id_no.substring(0, 6) + "********" + user_id_no.substring(14, user_id_no.length()));
            } else {
                userId_tv.setText(user_id_no);
            }

            // 手机号隐藏第四到第七位
            if (!phone.equals("") && phone.length() > 7) {
                // For example, 12345678901 becomes 123****8901: the first three characters, four
                // stars, then everything from index 7.
                userPhone_tv.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
            } else {
                userPhone_tv.setText(phone);
            }

            if (gender == 1) {
                userGender_tv.setText("男");
            } else if (gender == 2) {
                userGender_tv.setText("女");
            } else {
                // An unset gender shows the arrow and enables the row so that click$ChooseGender
                // can be used.
                iv_genderNext.setVisibility(View.VISIBLE);
                rl_gender.setEnabled(true);
            }
            userAddress_tv.setText(userModel.getHome_address());
            userWorkAddress_tv.setText(userModel.getWork_address());

            // Runs after the masking above, so it tests what is actually displayed: a blank name
            // or ID enables the ID row.
            if (username_tv.getText().toString().equals("") ||
                    userId_tv.getText().toString().equals("")) {
                rl_userId.setEnabled(true);
                iv_userIdNext.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(HttpException e, java.lang.String s) {
            super.onFailure(e, s);
        }
    };

    private void requestGetUserInfo() {
        hfqHttp.post("http://www.payapp.example/c/user/api/reqdetailinfo/", userInfoCallBack);
    }

    /**
     * Opens the picker only while no gender is displayed. Item 0 sends user_sex 1 and any other
     * item sends 2. The label is set locally at once, and the post has no callback, so the server
     * result is not checked.
     */
    public void click$ChooseGender(View v) {
        if (userGender_tv.getText().toString().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setItems(R.array.choose_gender, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        userGender_tv.setText("男");
                        HfqParams params = new HfqParams();
                        params.addParameter("user_sex", "1");
                        hfqHttp.post("http://www.payapp.example/c/user/api/upadedetailinfo/", params, null);
                    } else {
                        userGender_tv.setText("女");
                        HfqParams params = new HfqParams();
                        params.addParameter("user_sex", "2");
                        hfqHttp.post("http://www.payapp.example/c/user/api/upadedetailinfo/", params, null);
                    }
                    iv_genderNext.setVisibility(View.INVISIBLE);
                }
            });
            builder.show();
        }
    }

    /**
     * Opens the name/ID editor only when the name or the ID is blank, with request code 0.
     * can_edit_id_no is 1 only when the displayed ID is blank.
     */
    public void click$UserIdEdit(View v) {
        if (TextUtils.isEmpty(username_tv.getText().toString()) ||
                TextUtils.isEmpty(userId_tv.getText().toString())) {
            Intent intent = new Intent(instance, UserIdEditActivitty.class);
            intent.putExtra("name", "" + name);
            intent.putExtra("user_id_no", "" + user_id_no);
            if (username_tv.getText().toString().trim().equals("")) {
                intent.putExtra("can_edit_name", "1");
            } else {
                intent.putExtra("can_edit_name", "1");
            }
            if (userId_tv.getText().toString().trim().equals("")) {
                intent.putExtra("can_edit_id_no", "1");
            } else {
                intent.putExtra("can_edit_id_no", "0");
            }
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Asks for confirmation first. On confirm it dismisses the dialog, posts the logout request
     * without a callback, clears the stored records, runs LogoutUtils.logout and closes the
     * screen, in that order.
     */
    public void click$Logout(View v) {
        XDialog xDialog = new XDialog(instance);
        xDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xDialog.dismiss();
                hfqHttp.post("http://www.payapp.example/c/logout/", null);
                deleteBondAndBreachRecord();
                LogoutUtils.logout();
                finish();
            }
        });
        xDialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xDialog.dismiss();
            }
        });
        xDialog.setContent(getString(R.string.logout_remind));
        xDialog.show();
    }

    /**
     * 清除内存中的记录，并在后台删除本地的记录文件
     */
    private void deleteBondAndBreachRecord() {
        //清除内存数据
        HfqApplication.getHfqApplication().clearBondAndBreach();

        //删除记录
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is removed on a background thread, and only when external storage is
                // writable. A missing file or a directory with that name is left alone.
                if (FileUtils.isExternalStorageWritable()) {
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsolutePath(), "bond.txt");
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
        }).start();
    }

    /**
     * The tapped layout picks the mode: address 1 sends the home address and address 2 sends the
     * work address. Taps on any other view do nothing.
     */
    public void click$UserAddressEdit(View v) {
        Intent intent = new Intent(instance, UserAddressEditActivity.class);

        switch (v.getId()) {
            case R.id.userAddress_layout:
                intent.putExtra("address", "1");
                intent.putExtra("home_address", "" + home_address);
                startActivityForResult(intent, USER_HOME_ADDRESS);
                break;
            case R.id.userWorkAddress_layout:
                intent.putExtra("address", "2");
                intent.putExtra("work_address", "" + work_address);
                startActivityForResult(intent, USER_HOME_ADDRESS);
                break;
            default:
                break;
        }
    }

    /**
     * The progress dialog stays up until the bank-card list callback hides it on success or on
     * failure.
     */
    public void click$BindingCard(View v) {
        showProgress("请稍等。。。");
        requestListBankCard();
    }

    private void requestListBankCard() {
        hfqHttp.post("http://www.payapp.example/c/pay/api/listbankcard/", listBankCardCallBack);
    }

    private RequestCallBack listBankCardCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            hideProgress();
            super.onCallSuccess(jsonObject);
            bankCardModels = JsonUtils.parseBankCardList(jsonObject);
            // With no cards, the card-number entry screen opens. Otherwise the parsed list is
            // passed as the bankcard_list extra to the card-list screen.
            if (bankCardModels.size() == 0) {
                Intent intent1 = new Intent(instance, CardNumerActivity.class);
                startActivity(intent1);
            } else {
                Intent intent2 = new Intent(instance, BankCardListActivity.class);
                intent2.putExtra("bankcard_list", bankCardModels);
                startActivity(intent2);
            }
        }

        @Override
        public void onFailure(HttpException e, java.lang.String s) {
            super.onFailure(e, s);
            hideProgress();
        }
    };

    public void click$WebView(View v) {
        Intent intent = new Intent(instance, WebViewActivity.class);
        // Opens the shared WebViewActivity with a fixed agreement address and title.
        intent.putExtra("url", "http://www.payapp.example//c/html/pay/agreement.html");
        intent.putExtra("title", "代扣协议");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (resultCode == 0) {
                java.lang.String name = data.getExtras().getString("name");
                java.lang.String user_id = data.getExtras().getString("user_id");
                username_tv.setText(name);
                userId_tv.setText(user_id);
                rl_userId.setEnabled(false);
                iv_userIdNext.setVisibility(View.INVISIBLE);
            } else if (resultCode == 1) {
                java.lang.String address = data.getExtras().getString("user_address");
                userAddress_tv.setText(address);
            } else if (resultCode == 2) {
                java.lang.String address = data.getExtras().getString("user_address");
                userWorkAddress_tv.setText(address);
            }
        }
    }

    /**
     * The dialog is created once, cannot be cancelled by the user and is reused with a new message
     * on each call.
     */
    public void showProgress(java.lang.String msg) {
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(instance);
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(msg);
        mProgressBar.show();
    }

    public void hideProgress() {
        if (mProgressBar != null) {
            mProgressBar.dismiss();
        }
    }
}

/*
 * Shows a read-only name and ID number taken from the name and user_id_no intent extras; onCreate
 * reads the extras before initView and initData put them into the text views.
 */
package com.belrelix.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrelix.pay.R;

public class UserInfoCheckActivity extends BaseActivity {

    private TextView username_tv;
    private TextView userid_tv;
    private java.lang.String name;
    private java.lang.String id_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_check);
        // A missing extra gives null, which leaves the text view empty.
        name = getIntent().getStringExtra("name");
        id_no = getIntent().getStringExtra("user_id_no");
        initView();
        initData();
    }

    private void initView() {
        username_tv = (TextView) findViewById(R.id.username_tv);
        userid_tv = (TextView) findViewById(R.id.userid_tv);
    }

    private void initData() {
        username_tv.setText(name);
        userid_tv.setText(id_no);
    }

    /**
     * Overrides the base back handler so that the back button only closes this screen.
     */
    @Override
    public void click$Back(View v) {
        finish();
    }

}

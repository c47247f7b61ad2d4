/*
 * Lets the user file a move-out request for a contract, or edit one already filed. The intent's
 * action decides between the two: it sets the screen title, whether the reason box is filled in,
 * and which endpoint receives the post. On commit the trimmed reason is checked and sent with the
 * contract number. The screen closes only when the server reports success.
 */
package com.belrelix.pay.home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.pay.R;
import com.belrelix.pay.instalments.model.PayModel;

import org.json.JSONObject;

/**
 * The move-out request of a contract. Handed the contract ("data", a PayModel) and the action
 * "action_apply" (a new request) or "action_updateapply" (changing one, whose text comes as
 * "refund_desc"). It shows the house and the lease, takes the reason and sends it; once the server
 * accepts it the screen closes and the contract screen reloads the progress when it resumes.
 */
public class UnrentApplyActivity extends BaseActivity implements View.OnClickListener {

    private PayModel payModel;
    private EditText et_reason;
    private boolean isUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unrent_apply);
        // The "data" extra is required: without it the next lines throw NullPointerException.
        payModel = (PayModel) getIntent().getSerializableExtra("data");
        // Any action other than the update action is treated as a new request.
        isUpdate = "action_updateapply".equals(getIntent().getAction());
        ((TextView) findViewById(R.id.title_tv)).setText(isUpdate ? "修改退租申请" : "退租申请");
        ((TextView) findViewById(R.id.tv_address)).setText(payModel.getAddress());
        ((TextView) findViewById(R.id.tv_lease)).setText(payModel.getLease_begin() + " - " + payModel.getLease_end());
        et_reason = (EditText) findViewById(R.id.et_reason);
        if (isUpdate) {
            // When editing, the box starts with the reason already on file, so the user can change
            // it.
            et_reason.setText(getIntent().getStringExtra("refund_desc"));
        }
        findViewById(R.id.tv_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String reason = et_reason.getText().toString().trim();
        // A blank reason, or one that is only whitespace, stops here with a toast and no request.
        if (TextUtils.isEmpty(reason)) {
            ToastTools.showToast("请填写退租原因");
            return;
        }
        HfqParams params = new HfqParams();
        params.addParameter("contract_no", payModel.getContract_no());
        params.addParameter("refund_desc", reason);
        // The update endpoint is used when editing, otherwise the apply endpoint. Both receive the
        // same two parameters.
        hfqHttp.post(isUpdate ? "https://www.rentpay.example/c/refund/api/updateapply/"
                : "https://www.rentpay.example/c/refund/api/apply/", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                // super runs first so the base callback's own success handling still happens.
                super.onCallSuccess(jsonObject);
                ToastTools.showToast("退租申请已提交");
                // finish is called only on success. On any other outcome the screen stays open
                // with the text kept.
                finish();
            }
        });
    }
}

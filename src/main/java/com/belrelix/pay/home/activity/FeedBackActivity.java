/*
 * Collects a feedback category and a free-text message and posts them to a feedback endpoint. The
 * four category radio buttons are kept mutually exclusive by onCheckedChanged, which also stores
 * the chosen code in tag. Tapping the commit view runs commitSuggestion, which disables the button
 * and shows a progress dialog. submitCallBack then hides the dialog and re-enables the button on
 * either outcome, and clears the text only on success.
 */
package com.belrelix.pay.home.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.pay.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 反馈页面
 *
 */
public class FeedBackActivity extends BaseActivity implements RadioButton.OnCheckedChangeListener {

  private TextView tv_commit;//提交

  private RadioButton rb_product;//产品功能

  private RadioButton rb_contract;//合同费用

  private RadioButton rb_pay;//支付卡

  private RadioButton rb_other;//其他问题

  /**
   * Category code sent as the "tag" parameter: "1" to "4" for product, contract, pay and other. It
   * stays "1" if the user never touches a button.
   */
  private String tag = "1";

  private EditText et_content;//反馈内容

  private ProgressDialog mProgressBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback);
    initView();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("FeedBackActivity");
  }

  private void initView() {
    tv_commit = (TextView) findViewById(R.id.tv_commit);
    rb_product = (RadioButton) findViewById(R.id.rb_product);
    rb_contract = (RadioButton) findViewById(R.id.rb_contract);
    rb_pay = (RadioButton) findViewById(R.id.rb_pay);
    rb_other = (RadioButton) findViewById(R.id.rb_other);
    rb_product.setOnCheckedChangeListener(this);
    rb_contract.setOnCheckedChangeListener(this);
    rb_pay.setOnCheckedChangeListener(this);
    rb_other.setOnCheckedChangeListener(this);
    et_content = (EditText) findViewById(R.id.et_content);
    et_content.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires only when the length is exactly 200 after an edit, so an edit that jumps from
        // below 200 to above it shows no toast.
        if (s.length() == 200) {
          ToastTools.showToast("亲,放不下了");
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    //提交反馈内容
    tv_commit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        commitSuggestion();
      }
    });
  }

  /**
   * 提交用户反馈的意见
   */
  private void commitSuggestion() {
    // Whitespace-only input counts as empty, and the same trimmed text is what gets sent.
    if ("".equals(et_content.getText().toString().trim())) {
      ToastTools.showToast("请输入反馈内容");
    } else {
      // Stays disabled until submitCallBack runs, so repeated taps cannot start a second request
      // while one is in flight.
      tv_commit.setEnabled(false);
      showProgress("正在提交");
      HfqParams params = new HfqParams();
      params.addParameter("tag", tag);
      params.addParameter("content", et_content.getText().toString().trim());
      hfqHttp.post("http://www.paysite.example/c/advice/api/submit/", params, submitCallBack);
    }
  }

  /**
   * Both branches call super first and then undo the UI lock set in commitSuggestion. The text
   * field is cleared only on success, so a failed message can be resent.
   */
  private RequestCallBack submitCallBack = new HfqRequestCallBack() {
    @Override
    public void onCallSuccess(JSONObject result) {
      super.onCallSuccess(result);
      et_content.setText("");
      hideProgress();
      ToastTools.showToast("提交成功");
      tv_commit.setEnabled(true);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
      super.onFailure(error, msg);
      tv_commit.setEnabled(true);
      hideProgress();
      ToastTools.showToast("提交失败");
    }
  };

  @Override
  public void click$Back(View view) {
    onBackPressed();
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Unchecked events are ignored. The setChecked(false) calls below fire this listener again
    // with isChecked false, so they neither recurse nor overwrite tag.
    if (isChecked) {
      switch (buttonView.getId()) {
        case R.id.rb_product:
          rb_contract.setChecked(false);
          rb_pay.setChecked(false);
          rb_other.setChecked(false);
          tag = "1";
          break;
        case R.id.rb_contract:
          rb_product.setChecked(false);
          rb_pay.setChecked(false);
          rb_other.setChecked(false);
          tag = "2";
          break;
        case R.id.rb_pay:
          rb_product.setChecked(false);
          rb_contract.setChecked(false);
          rb_other.setChecked(false);
          tag = "3";
          break;
        case R.id.rb_other:
          rb_product.setChecked(false);
          rb_contract.setChecked(false);
          rb_pay.setChecked(false);
          tag = "4";
          break;
        default:
          break;
      }

    }
  }

  @Override
  protected void onPause() {
    MobclickAgent.onPageEnd("FeedBackActivity");
    super.onPause();
  }

  /**
   * Reuses one lazily built, non-cancelable dialog, so the user cannot dismiss it with back and
   * only hideProgress closes it. Each call only replaces its message.
   */
  public void showProgress(String msg) {
    if (mProgressBar == null) {
      mProgressBar = new ProgressDialog(FeedBackActivity.this);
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

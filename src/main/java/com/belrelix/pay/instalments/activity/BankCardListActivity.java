/*
 * Shows the user's bank cards in a ListView, seeded from a serialized list passed in the launching
 * Intent. The list is refreshed from the server whenever a local "action_binding_success"
 * broadcast arrives, which BindingCardActivity sends after a successful bind. An edit toggle,
 * driven both by the edit button and by the adapter's listener, flips the button label, the
 * add-card area and the adapter's delete buttons through the shared isShow flag. The receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.belrelix.pay.instalments.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.model.BankCardModel;
import com.belrelix.pay.instalments.adapter.BankCardListAdapter;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class BankCardListActivity extends BaseActivity {

    private ImageView deleteBtn;

    private ArrayList<BankCardModel> bankCardModels;
    private ListView listView;
    private BankCardListAdapter adapter;
    private RelativeLayout rl_noBankCard;
    private Button editBtn;
    private TextView tvWarn;
    private RelativeLayout rl_addCard;

    /**
     * Edit-mode toggle state. It starts true, matching showDeleteBtn(true) in onCreate, and is
     * inverted on each updateBanCardBtnState call.
     */
    private boolean isShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcard_list);
        deleteBtn = (ImageView) findViewById(R.id.delete_btn);
        listView = (ListView) findViewById(R.id.listview);
        editBtn = (Button) findViewById(R.id.edit_btn);
        tvWarn = (TextView) findViewById(R.id.tv_warn_delete_bankcard);
        rl_noBankCard = (RelativeLayout) findViewById(R.id.rl_noBankCard);
        rl_addCard = (RelativeLayout) findViewById(R.id.rl_addCard);

        adapter = new BankCardListAdapter(instance);
        listView.setAdapter(adapter);
        adapter.showDeleteBtn(true);

        // The adapter reports back here: deleteOnOne reveals the delete warning, and
        // updateBankCardList runs the same toggle as the edit button.
        adapter.setDeleteCardOnOneListener(new BankCardListAdapter.DeleteCardOnOneListener() {
            @Override
            public void deleteOnOne() {
                tvWarn.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateBankCardList() {
                updateBanCardBtnState();
            }
        });

        // A missing extra is replaced by an empty list, so the later size checks and the non-null
        // guard in updateBanCardBtnState hold.
        bankCardModels = (ArrayList<BankCardModel>) getIntent().getSerializableExtra("bankcard_list");
        if (bankCardModels == null) {
            bankCardModels = new ArrayList<>();
        }
        if (bankCardModels.size() > 0) {
            adapter.setData(bankCardModels);
            editBtn.setVisibility(View.VISIBLE);
        } else {
            rl_noBankCard.setVisibility(View.VISIBLE);
            editBtn.setVisibility(View.GONE);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_binding_success");
        // Registered with the local broadcast manager, so only in-process broadcasts reach this
        // receiver. onDestroy must unregister it with the same manager.
        SystemUtils.getLocalBroadcastManager(instance).registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BankCardListActivity");
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestListBankCard();
        }
    };

    private void requestListBankCard() {
        hfqHttp.post("https://api.cardpay.example/c/pay/api/listbankcard/", listBankCardCallBack);
    }

    private RequestCallBack listBankCardCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            try {
                // The parsed list replaces bankCardModels, so later toggles check the refreshed
                // list. The empty-state panel is shown or hidden to match its size, while the edit
                // button is only ever made visible here.
                bankCardModels = JsonUtils.parseBankCardList(jsonObject);
                if (bankCardModels.size() == 0) {
                    rl_noBankCard.setVisibility(View.VISIBLE);
                } else {
                    rl_noBankCard.setVisibility(View.GONE);
                }
                if (bankCardModels.size() > 0) {
                    editBtn.setVisibility(View.VISIBLE);
                }
                adapter.setData(bankCardModels);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
        }
    };

    public void click$EditBankCard(View v) {
        EventUtils.myBankCardEdit(this);
        updateBanCardBtnState();
    }

    /**
     * Trace from the start: with isShow true the label becomes "完成", the add-card area is hidden,
     * isShow becomes false and showDeleteBtn(false) is called. The next call sets the label to
     * "编辑", shows the area, sets isShow true and calls showDeleteBtn(true). It also hides the
     * warning, because the label now reads "编辑".
     */
    private void updateBanCardBtnState() {
        if (bankCardModels != null) {
            editBtn.setText(isShow ? "完成" : "编辑");
            rl_addCard.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
            isShow = !isShow;
            adapter.showDeleteBtn(isShow);
            if (editBtn.getText().toString().equals("编辑")) {
                tvWarn.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Opens CardNumerActivity to begin adding a card. The list refresh afterwards arrives through
     * the binding broadcast, not through an activity result.
     */
    public void click$BindingCard(View v) {
        EventUtils.myBankCardAdd(this);
        Intent intent = new Intent(instance, CardNumerActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("BankCardListActivity");
        super.onPause();
    }
}

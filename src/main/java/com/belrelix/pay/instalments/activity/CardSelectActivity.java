/*
 * Lists the bank cards passed in the "bankCardModels" extra, and returns the tapped card to the
 * caller with result code 100 and the extras card_top, card_last and bank_code. Its bind button
 * opens CardNumerActivity instead. Both this screen and that one finish on the local
 * "action_binding_success" broadcast, so a successful binding closes this selector as well.
 */
package com.belrelix.pay.instalments.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.model.BankCardModel;
import com.belrelix.pay.instalments.adapter.YeepayCardListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CardSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;

    private ArrayList<BankCardModel> bankCardModels;

    private YeepayCardListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_select);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new YeepayCardListAdapter(instance);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The same list is both the adapter's data and the lookup in onItemClick, so list
        // positions map straight to cards.
        bankCardModels = (ArrayList<BankCardModel>) getIntent().getSerializableExtra("bankCardModels");
        adapter.setData(bankCardModels);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_binding_success");
        SystemUtils.getLocalBroadcastManager(instance).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CardSelectActivity");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("CardSelectActivity");
        super.onPause();
    }

    public void click$BindingCard(View v) {
        Intent intent = new Intent(instance, CardNumerActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        BankCardModel bankCardModel = bankCardModels.get(position);
        Intent intent = new Intent();
        intent.putExtra("card_top", bankCardModel.getCard_top());
        intent.putExtra("card_last", bankCardModel.getCard_last());
        // The raw bank code is converted through SystemUtils.bank before it is returned.
        intent.putExtra("bank_code", SystemUtils.bank(bankCardModel.getBankcode()));
        // The caller reads result code 100 together with the three extras above.
        setResult(100, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, pairing the registration in
        // onCreate.
        SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}

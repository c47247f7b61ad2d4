/*
 * Lists the bank cards passed in the "bankCardModels" extra. A tapped card is returned as a result
 * with code 100 and card_top, card_last and bank_code extras. Its button opens CardNumerActivity
 * to add a card, and a local "action_binding_success" broadcast finishes this screen, so it closes
 * once a new card is bound.
 */
package com.belrelix.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrelix.pay.R;
import com.belrelix.pay.adapter.YeepayCardListAdapter;
import com.belrelix.pay.model.BankCardModel;
import com.belrelix.pay.utils.SystemUtils;

import java.util.ArrayList;

public class CardSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private YeepayCardListAdapter adapter;
	private ArrayList<BankCardModel> bankCardModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_select);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new YeepayCardListAdapter(instance);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The same list backs both the adapter and onItemClick, so positions in the list view map
		// straight onto bankCardModels.
		bankCardModels = (ArrayList<BankCardModel>) getIntent().getSerializableExtra("bankCardModels");
		adapter.setData(bankCardModels);

		//广播监听绑卡成功
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_binding_success");
		SystemUtils.getLocalBroadcastManager(instance).registerReceiver(broadcastReceiver, intentFilter);
	}

	public void click$BindingCard(View v) {
		Intent intent = new Intent(instance, CardNumerActivity.class);
		startActivity(intent);
	}

	/**
	 * 广播接收器，用以结束多层activity栈
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			instance.finish();
		}
	};

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration on instance in onCreate; BaseActivity.onDestroy only
		// removes the exit receiver.
		SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(broadcastReceiver);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		BankCardModel bankCardModel = bankCardModels.get(position);

		//返回所选银行卡信息
		Intent intent = new Intent();
		intent.putExtra("card_top", bankCardModel.getCard_top());
		intent.putExtra("card_last", bankCardModel.getCard_last());
		// The bank code goes through SystemUtils.bank before it is returned.
		intent.putExtra("bank_code", SystemUtils.bank(bankCardModel.getBankcode()));
		setResult(100, intent);
		finish();
	}
}

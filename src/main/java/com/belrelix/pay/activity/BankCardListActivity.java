/*
 * Lists the user's bank cards, which arrive as a serializable extra, and fetches the list again
 * from the server whenever a local "action_binding_success" broadcast arrives. An edit button,
 * shown only when more than one card is listed, toggles the adapter's delete buttons, and the
 * adapter's deleteOnOne callback reveals a warning text. Adding a card opens the card-number
 * screen. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.belrelix.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.adapter.BankCardListAdapter;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.BankCardModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.SystemUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *
 * @Description: 银行卡列表
 */
public class BankCardListActivity extends BaseActivity {
	
	private ListView listView;
	private BankCardListAdapter adapter;
	private ImageView deleteBtn;
	private Button editBtn;
	private TextView tvWarn;
	private ArrayList<BankCardModel> bankCardModels;

	private boolean isShow = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard_list);
		deleteBtn = (ImageView) findViewById(R.id.delete_btn);
		listView = (ListView) findViewById(R.id.listview);
		editBtn = (Button) findViewById(R.id.edit_btn);
		tvWarn = (TextView) findViewById(R.id.tv_warn_delete_bankcard);

		adapter = new BankCardListAdapter(instance);
		listView.setAdapter(adapter);
		// Delete buttons start out shown, which matches isShow starting true.
		adapter.showDeleteBtn(true);
		adapter.setDeleteCardOnOneListener(new BankCardListAdapter.DeleteCardOnOneListener() {
			@Override
			public void deleteOnOne() {
				tvWarn.setVisibility(View.VISIBLE);
			};
		});
		bankCardModels =  (ArrayList<BankCardModel>)getIntent().getSerializableExtra("bankcard_list");
		// The extra is required: if it is missing, the list is null and size() throws here.
		if (bankCardModels.size() > 1) {
			editBtn.setVisibility(View.VISIBLE);
		}
		adapter.setData(bankCardModels);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_binding_success");
		SystemUtils.getLocalBroadcastManager(this.instance).registerReceiver(broadcastReceiver, intentFilter);
		
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Fetching again after a card is bound makes the new card appear in the list.
			requestListBankCard();
		}
	};
	
	/**
	 * 获取银行卡列表
	 */
	private void requestListBankCard(){
		hfqHttp.post("https://www.payservice.example/c/pay/api/listbankcard/", listBankCardCallBack);
	}
	
	private RequestCallBack listBankCardCallBack = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(JSONObject jsonData) {
			super.onCallSuccess(jsonData);
			// The list is replaced as a whole. The edit button is only ever made visible here,
			// never hidden again.
			bankCardModels = JsonUtils.parseBankCardList(jsonData);
			if (bankCardModels.size() > 1) {
				editBtn.setVisibility(View.VISIBLE);
			}
			adapter.setData(bankCardModels);
		}
		@Override
		public void onFailure(HttpException e, String s) {
			super.onFailure(e, s);
		}
	};
	
	/**
	 * 编辑
	 */
	public void click$EditBankCard(View v){
		if (bankCardModels != null) {
			// The label is picked before the flag flips. On the first click isShow is true, so the
			// label becomes "完成", isShow turns false and the delete buttons are hidden. On the
			// next click the label becomes "编辑" and the delete buttons show again.
			editBtn.setText(isShow ? "完成" : "编辑");
			isShow = !isShow;
			adapter.showDeleteBtn(isShow);
			// The warning is hidden each time the label returns to "编辑".
			if (editBtn.getText().toString().equals("编辑")) {
				tvWarn.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 添加银行卡
	 */
	public void click$BindingCard(View v){
		Intent intent = new Intent(instance, CardNumerActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This unregistration pairs with the registration in onCreate, so the receiver does not
		// outlive the activity.
		SystemUtils.getLocalBroadcastManager(this.instance).unregisterReceiver(broadcastReceiver);
	}

}

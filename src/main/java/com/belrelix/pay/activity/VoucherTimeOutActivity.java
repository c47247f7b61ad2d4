/*
 * Shows the vouchers with use state 2 in a list. onCreate binds the views and then requests the
 * list once, and the callback builds an adapter over the parsed vouchers. There is no refresh
 * listener, so the list loads only when the screen opens.
 */
package com.belrelix.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.adapter.VoucherListAdapter;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.VoucherModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.widget.XPullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VoucherTimeOutActivity extends BaseActivity{

    private XPullToRefreshListView listview;
    private ArrayList<VoucherModel> list;
    private VoucherListAdapter adapter;
    private ImageView noVoucherIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_time_out);
        // The views must be bound before the request is sent, because the callback writes to
        // listview and noVoucherIv.
        initView();
        initData();
    }

    private void initData() {
        requestTimeOutVoucher();
    }

    private void requestTimeOutVoucher() {
    	HfqParams params  = new HfqParams();
    	// State 2 selects these vouchers, where VoucherListActivity asks for state 0.
    	params.addParameter("voucher_use_state","2");
    	hfqHttp.post("http://www.payapp.example/c/voucher/api/list/", params, timeoutVoucherCallback);
    }

    private RequestCallBack timeoutVoucherCallback = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            list = JsonUtils.parseVoucherList(jsonObject);
            // An empty result shows the no-voucher image.
            if (list.size() == 0) {
                noVoucherIv.setVisibility(View.VISIBLE);
            }
            adapter = new VoucherListAdapter(instance);
            adapter.setData(list);
            listview.setAdapter(adapter);
            clearListViewStata(list);
        }

        @Override
        public void onFailure(HttpException e, java.lang.String s) {
            super.onFailure(e, s);
        }
    };

    /**
     * The list argument is ignored; this only ends the refresh state of the list.
     */
    public void clearListViewStata(List list) {
        listview.onRefreshComplete();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.voucher_timeout_list_title);
        listview = (XPullToRefreshListView) findViewById(R.id.timeout_listview);
        noVoucherIv = (ImageView) findViewById(R.id.timeout_no_voucher_iv);
    }
}

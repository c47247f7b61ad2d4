/*
 * Lists the user's vouchers, state 0, in a pull-to-refresh list and lets the user pick one.
 * onCreate restores any earlier selection from the intent and then requests the list. Each
 * response rebuilds the adapter and reapplies the selection. A tap normally returns the chosen
 * voucher and its index to the caller with result code 100.
 */
package com.belrelix.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.belrelix.pay.R;
import com.belrelix.pay.adapter.VoucherListAdapter;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.VoucherModel;
import com.belrelix.pay.utils.APPGloball;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.widget.XPullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VoucherListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private XPullToRefreshListView listview;
    private ArrayList<VoucherModel> list;
    private VoucherListAdapter adapter;
    private ImageView noVoucherIv;

    /**
     * The index of the selected voucher in list, or -1 when none is selected; it is handed back to
     * the caller so that the next launch can highlight it again.
     */
    private int mSelectPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_list);
        initView();
        initData();
        requestVoucherList();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.voucher_list_title);
        listview = (XPullToRefreshListView) findViewById(R.id.listview);
        noVoucherIv = (ImageView) findViewById(R.id.no_voucher_iv);

        listview.setOnRefreshListener(refreshListener);
        listview.setOnItemClickListener(this);
    }

    private void requestTimeOutVoucher() {
        HfqParams params  = new HfqParams();
        params.addParameter("voucher_use_state","0");
        hfqHttp.post("http://www.payapp.example/c/voucher/api/list/", params, voucherlistCallBack);
    }


    private void initData() {
        // The caller passes back the selectPosition it received earlier; -1 when absent.
        mSelectPosition = getIntent().getIntExtra("selectPosition", -1);
    }

    private void requestVoucherList() {
    	HfqParams params  = new HfqParams();
    	params.addParameter("voucher_use_state","0");
        hfqHttp.post("http://www.payapp.example/c/voucher/api/list/", params, voucherlistCallBack);
    }

    /**
     * On every success, including a pull-down refresh, a new adapter is built, the refresh
     * indicator is stopped and the saved selection is applied to the new data.
     */
    private RequestCallBack voucherlistCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            list = JsonUtils.parseVoucherList(jsonObject);
            // An empty result shows the no-voucher image over the list.
            if (list.size() == 0) {
                noVoucherIv.setVisibility(View.VISIBLE);
            }
            adapter = new VoucherListAdapter(instance);
            adapter.setData(list);
            listview.setAdapter(adapter);
            clearListViewStata(list);
            adapter.setSelectPosition(mSelectPosition);
        }

        @Override
        public void onFailure(HttpException e, java.lang.String s) {
            super.onFailure(e, s);
            listview.onRefreshComplete();
        }
    };

    /**
     * Only pulling down reloads; pulling up does nothing.
     */
    private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
            requestVoucherList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        }
    };

    /**
     * The list argument is ignored; this only ends the refresh animation.
     */
    public void clearListViewStata(List list) {
        listview.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表带有刷新头，位置需减一
        mSelectPosition = position - 1;
        adapter.setSelectPosition(mSelectPosition);
        // When APPGloball.cancelSelect is set, the tap only moves the highlight and the screen
        // stays open. Otherwise the chosen model and index go back to the caller with result code
        // 100.
        if (!APPGloball.cancelSelect) {
            VoucherModel model = list.get(mSelectPosition);
            Intent intent = new Intent();
            intent.putExtra("voucherModel", model);
            intent.putExtra("selectPosition", mSelectPosition);
            setResult(100, intent);
            finish();
        }
    }

}

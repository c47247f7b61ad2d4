/*
 * Lists the user's vouchers with voucher_use_state "0" and returns the one tapped to the caller.
 * The previously chosen position arrives in the intent, is kept in mSelectPosition and is applied
 * again to a fresh adapter after each successful load. Pulling the list down requests it again,
 * while pulling up does nothing. Tapping an item marks it. Unless APPGloball.cancelSelect is set,
 * the tap also returns the voucher and its index with result code 100 and closes the page.
 */
package com.belrelix.pay.instalments.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.APPGloball;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.adapter.VoucherListAdapter;
import com.belrelix.pay.home.model.VoucherModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.widget.XPullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能：支付抵用券列表页
 */
public class VoucherListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private XPullToRefreshListView listview;
    /**
     * List from the latest response; onItemClick indexes into it, so it has to match the adapter's
     * data.
     */
    private ArrayList<VoucherModel> list;
    private ImageView noVoucherIv; //暂无抵用券的额图片
    
    private VoucherListAdapter adapter;

    /**
     * Index into list, with -1 meaning nothing chosen; initData fills it from the intent.
     */
    private int mSelectPosition = -1; //实际选中的position
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_list);

        initView();
        
        initData();

        // initData runs before the request so the callback can mark the incoming selection.
        requestVoucherList();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VoucherListActivity"); //统计页面
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("VoucherListActivity");
        super.onPause();
    }

    private void initView() {
        ((TextView)findViewById(R.id.title_tv)).setText(R.string.voucher_list_title); //设置title

        listview = (XPullToRefreshListView) findViewById(R.id.listview);
        noVoucherIv = (ImageView) findViewById(R.id.no_voucher_iv); //暂无抵用券的额图片
        listview.setOnRefreshListener(refreshListener); //刷新回调
        listview.setOnItemClickListener(this);
    }

    private void requestTimeOutVoucher() {
        HfqParams params = new HfqParams();
        params.addParameter("voucher_use_state", "0"); //抵用券使用状态
        hfqHttp.post("https://www.rentpay.example/c/voucher/api/list/", params, voucherListCallBack);
    }

    /**
     * 获取选中的position
     */
    private void initData(){
        mSelectPosition = getIntent().getIntExtra("selectPosition",-1);
    }

    /**
     * 请求抵用券列表
     */
    private void requestVoucherList() {

        HfqParams params = new HfqParams();
        params.addParameter("voucher_use_state", "0"); //抵用券使用状态
        hfqHttp.post("https://www.rentpay.example/c/voucher/api/list/", params, voucherListCallBack);
    }

    /**
     * 请求抵用券列表 回调
     */
    private RequestCallBack voucherListCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject json) {
            super.onCallSuccess(json);
            list = JsonUtils.parseVoucherList(json);
            // An empty response shows the no-voucher image.
            if (list.size() == 0) { //如果加载数量为0
                noVoucherIv.setVisibility(View.VISIBLE); //显示暂无抵用券图标
            }
            // A new adapter is built for each response, so the selection is set on it again after
            // the refresh indicator ends.
            adapter = new VoucherListAdapter(instance);
            adapter.setData(list);
            listview.setAdapter(adapter);
            // Ends the pull-to-refresh indicator. A failed response ends it in onFailure.
            clearListViewStata(list);
            adapter.setSelectPosition(mSelectPosition);

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            listview.onRefreshComplete(); //刷新或加载完毕
        }
    };

    /**
     * 下拉刷新监听器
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
     * 清除刷新或加载更多
     * @param list 当前的抵用券列表
     */
    public void clearListViewStata(List list) {
        listview.onRefreshComplete(); //刷新或加载完毕

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventUtils.conPayVoucherItem(VoucherListActivity.this); //友盟自定义事件 抵用券列表项点击
        // The clicked position is shifted down by one before it is used as a list index, e.g.
        // position 3 selects list item 2; the same index is sent back as selectPosition.
        mSelectPosition = position -1;
        adapter.setSelectPosition(mSelectPosition);
        // When cancelSelect is true the item is only marked in the adapter and the page stays
        // open.
        if (!APPGloball.cancelSelect) { //未取消选择时返回选中的抵用券
            VoucherModel voucherModel = list.get(mSelectPosition);
            Intent intent = new Intent();
            intent.putExtra("voucherModel", voucherModel);
            intent.putExtra("selectPosition",mSelectPosition);
            // The caller receives result code 100 along with the chosen VoucherModel and its
            // index.
            setResult(100, intent);
            finish();
        }
    }
}

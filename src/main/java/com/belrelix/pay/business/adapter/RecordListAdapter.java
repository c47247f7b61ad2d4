/*
 * Feeds a ListView with borrow records. setData swaps in the list; getView inflates or reuses a
 * row and caches its four TextViews in a ViewHolder kept as the view tag. It then calls
 * setRecordData for the amount and apply date, and updateAuditSate for the status label, its color
 * and the loan term. setData only replaces the reference and never calls notifyDataSetChanged, so
 * the caller must trigger the redraw.
 */
package com.belrelix.pay.business.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.business.model.BorrowRecordModel;

import java.util.ArrayList;

/**
 * 借款记录listview adapter
 *
 */
public class RecordListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<BorrowRecordModel> mData = new ArrayList<>();


    public RecordListAdapter(Context context){
        mContext = context;
    }

    @Override
    public int getCount() {
        // Guarded for null, so after setData(null) the list reports zero rows instead of throwing;
        // an empty list also gives zero.
        return mData != null && mData.size() > 0?mData.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the caller's list itself rather than a copy and does not notify the list view, so new
     * rows appear only once the adapter is notified elsewhere.
     */
    public void setData(ArrayList<BorrowRecordModel> data){
        mData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: a view is inflated and tagged with a new holder only the first time.
        // A reused view already carries its holder in the tag, so findViewById runs once per row
        // view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_record_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BorrowRecordModel model = mData.get(position);
        setRecordData(model, holder);
        updateAuditSate(model, holder);

        return convertView;
    }

    private void setRecordData(BorrowRecordModel model, ViewHolder holder){
        // The loan amount goes through UnitUtils.cent2Yen and then gets the 元 suffix; the apply
        // time string is shown as delivered.
        holder.tvMoney.setText(UnitUtils.cent2Yen(model.getLoan_amount()) + "元");
        holder.tvTime.setText("申请日期 " + model.getApply_time());

    }

    private void updateAuditSate(BorrowRecordModel model, ViewHolder holder) {
        // Maps the contract status to a label and color; e.g. state 41 shows 待打款 in main_color.
        // States not listed here leave the label's text and color as they were.
        int state = model.getContract_status();
        if (state == 22 || state == 23
                || state == 32 || state == 31) {
            //申请中
            holder.tvAuditState.setText("审核中");
            holder.tvAuditState.setTextColor(mContext.getResources().getColor(R.color.audit_failed));

        } else if (state == 24 || state == 34) {
            //申请失败
            holder.tvAuditState.setText("审核不通过");
            holder.tvAuditState.setTextColor(mContext.getResources().getColor(R.color.audit_failed));

        } else if (state == 33 || state == 41) {
            //待打款
            holder.tvAuditState.setText("待打款");
            holder.tvAuditState.setTextColor(mContext.getResources().getColor(R.color.main_color));
        } else if (state == 42) {
            //待还款、还款中
            holder.tvAuditState.setText("还款中");
            holder.tvAuditState.setTextColor(Color.parseColor("#555555"));
        } else if (state == 44) {
            //还款失败
            holder.tvAuditState.setText("还款失败");
            holder.tvAuditState.setTextColor(mContext.getResources().getColor(R.color.audit_failed));
        } else if (state == 46) {
            //已逾期
            holder.tvAuditState.setText("已逾期");
            holder.tvAuditState.setTextColor(mContext.getResources().getColor(R.color.audit_failed));
        } else if (state == 43) {
            //已还清
            holder.tvAuditState.setText("还款成功");
            holder.tvAuditState.setTextColor(mContext.getResources().getColor(R.color.main_color));
        } else if (state == 51) {
            //已撤销
            holder.tvAuditState.setText("已撤销");
            holder.tvAuditState.setTextColor(mContext.getResources().getColor(R.color.app_font_999));
        }
        // The loan term is written for every state, outside the branch chain.
        holder.tvDay.setText("借款期限 " + model.getLoan_days() + "天");

    }

    final static class ViewHolder {
        private TextView tvMoney;
        private TextView tvAuditState;
        private TextView tvTime;
        private TextView tvDay;

        ViewHolder(View itemView) {
            tvMoney = (TextView) itemView.findViewById(R.id.tv_money);
            tvAuditState = (TextView) itemView.findViewById(R.id.tv_audit_state);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvDay = (TextView) itemView.findViewById(R.id.tv_day);
        }

    }
}

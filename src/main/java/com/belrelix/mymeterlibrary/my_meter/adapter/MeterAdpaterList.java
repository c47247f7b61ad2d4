/*
 * Feeds a ListView with one row per MyMeterListModel, showing room name, balance, online state and
 * a balance color. setData swaps in the list and asks for a redraw. getView then inflates or
 * recycles a row, keeps its child views in a ViewHolder stored as the row's tag, and fills them
 * from the model at that position. Only the first row shows top_View.
 */
package com.belrelix.mymeterlibrary.my_meter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.mymeterlibrary.R;
import com.belrelix.mymeterlibrary.my_meter.model.MyMeterListModel;

import java.util.ArrayList;

public class MeterAdpaterList extends BaseAdapter {
    /**
     * Held by reference from setData and null until the first call, in which case getCount reports
     * 0 rows.
     */
    private ArrayList<MyMeterListModel> mList;
    private Context mContext;

    public MeterAdpaterList(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<MyMeterListModel> list) {
        this.mList = list;
        // Without this call the ListView keeps its old row count and stale rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ((mList != null && mList.size() >= 0) ? mList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder is attached as the tag. A recycled row reuses the holder already stored there.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mymetermvp, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches are set because a recycled row keeps the visibility it had at its previous
        // position.
        if (position == 0) {
            holder.top_View.setVisibility(View.VISIBLE);
        } else {
            holder.top_View.setVisibility(View.GONE);
        }
        MyMeterListModel meterModel = mList.get(position);
        //电表名称
        holder.tv_meter_name.setText(meterModel.getRoom_name());
        //电表余额
        holder.tv_meter_num.setText(UnitUtils.cent2Yen(meterModel.getLeave_money()));
        // Selected state uses the same test as the label below: status 1 gives selected plus the
        // first label, and any other value gives the other label.
        holder.tv_ifOnline.setSelected(meterModel.getMeter_statuts() == 1 ? true : false);
        //电表状态
        if (meterModel.getMeter_statuts() == 1) {
            holder.tv_ifOnline.setText("在线");
        } else {
            holder.tv_ifOnline.setText("离线");
        }
        //设置余额不足的样式
        if (meterModel.getLave_kwh() > 10) {//余额充足
            // The test is strictly greater than 10 on getLave_kwh, not on the money shown. A value
            // of 11 keeps this color, while exactly 10 falls into the other branch.
            holder.tv_meter_num.setTextColor(Color.parseColor("#555555"));
        } else {//余额不足
            holder.tv_meter_num.setTextColor(Color.parseColor("#ff7760"));
        }
        return convertView;
    }

    /**
     * Caches the row's child lookups so findViewById runs once per inflated row instead of on
     * every getView.
     */
    static class ViewHolder {
        public TextView tv_meter_name;
        public TextView tv_meter_num;
        public TextView tv_ifOnline;
        public LinearLayout ll_meter_item_content;
        private View top_View;

        public ViewHolder(View itemView) {
            tv_meter_name = (TextView) itemView
                    .findViewById(R.id.tv_meter_name);
            tv_meter_num = (TextView) itemView.findViewById(R.id.tv_meter_num);
            tv_ifOnline = (TextView) itemView.findViewById(R.id.tv_ifOnline);
            ll_meter_item_content = (LinearLayout) itemView.findViewById(R.id.ll_meter_item_content);
            top_View = itemView.findViewById(R.id.top_View);
        }
    }

}

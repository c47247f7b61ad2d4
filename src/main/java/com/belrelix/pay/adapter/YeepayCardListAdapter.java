/*
 * Lists bank cards, showing a bank name looked up from each card's code and a masked card number.
 * setData replaces the list and triggers a redraw. Rows are reused through a holder kept in the
 * view tag.
 */
package com.belrelix.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.model.BankCardModel;
import com.belrelix.pay.utils.SystemUtils;

import java.util.ArrayList;

public class YeepayCardListAdapter extends BaseAdapter {
    /**
     * Null until setData is called, and getCount returns 0 then, so no rows are requested.
     */
    private ArrayList<BankCardModel> bankCardModels;
    private Context mContext;
    private final LayoutInflater mInflater;


    public YeepayCardListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(ArrayList<BankCardModel> bankCardModels) {
        this.bankCardModels = bankCardModels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bankCardModels == null ? 0 : bankCardModels.size();
    }

    @Override
    public Object getItem(int position) {
        return bankCardModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemHolder holder;
        if (convertView == null) {
            // Inflated with no parent only when no recycled view is offered.
            convertView = mInflater.inflate(R.layout.item_yeepay_card, null);
            holder = new itemHolder();
            holder.cardCode = (TextView) convertView.findViewById(R.id.card_code_tv);
            holder.cardNum = (TextView) convertView.findViewById(R.id.card_num_tv);

            convertView.setTag(holder);
        } else {
            holder = (itemHolder) convertView.getTag();
        }
        BankCardModel bankCardModel = bankCardModels.get(position);
        //根据code设置银行名称
        holder.cardCode.setText(SystemUtils.bank(bankCardModel.getBankcode()));
        //头四位加********加卡号尾号
        holder.cardNum.setText(bankCardModel.getCard_top().substring(0, 4) + "********" + bankCardModel.getCard_last());
        return convertView;
    }


    private class itemHolder {
        TextView cardCode, cardNum;
    }
}

/*
 * Lists bank cards, each row showing a bank label from SystemUtils.bank and a masked card number.
 * Rows are inflated only when no recycled view is offered, and the two text views are cached in a
 * holder kept in the view's tag. setData replaces the list and triggers a redraw.
 */
package com.belrelix.pay.instalments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.model.BankCardModel;

import java.util.ArrayList;

public class YeepayCardListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Null until setData runs, and getCount reports that state as an empty list.
     */
    private ArrayList<BankCardModel> bankCardModels;

    public YeepayCardListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);

    }

    public void setData(ArrayList<BankCardModel> bankCardModels) {
        this.bankCardModels = bankCardModels;
        this.notifyDataSetChanged();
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
        itemHolder ih;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_yeepay_card, null);
            ih = new itemHolder();
            ih.cardCode = (TextView) convertView.findViewById(R.id.card_code_tv);
            ih.cardNum = (TextView) convertView.findViewById(R.id.card_num_tv);
            convertView.setTag(ih);
        } else {
            ih = (itemHolder) convertView.getTag();
        }
        BankCardModel bankCardModel = bankCardModels.get(position);
        ih.cardCode.setText(SystemUtils.bank(bankCardModel.getBankcode()));
        String dizi = "********";
        // Masks the middle of the number: a card_top of "123456" and a card_last of "7890" give
        // "1234********7890". card_top needs at least four characters, otherwise substring throws.
        ih.cardNum.setText(bankCardModel.getCard_top().substring(0, 4) + dizi + bankCardModel.getCard_last());
        return convertView;

    }

    private class itemHolder{
        TextView cardCode;
        TextView cardNum;
    }


}

/*
 * Supplies the rows of a bank-card list: each row shows the bank name from SystemUtils.bank and
 * the card's last digits. A check mark appears only on the row whose position equals the chosen
 * state set through setState.
 */
package com.belrelix.pay.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.model.BankCardModel;

import java.util.ArrayList;

/**
 * 选择银行卡listview adapter: bank and last digits of each card, the card at the state position
 * marked as chosen.
 */
public class CardListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<BankCardModel> mData;
    /**
     * The chosen position defaults to 0, so the first card shows as chosen until setState is
     * called.
     */
    private int mState;

    public CardListAdapter(Context context, ArrayList<BankCardModel> data) {
        mContext = context;
        mData = data;
    }

    /**
     * Position of the chosen card.
     */
    public void setState(int state) {
        // Takes effect only when the rows are drawn again, because this method does not call
        // notifyDataSetChanged.
        mState = state;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never calls getItem or getView in that case.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no recycled view, and recycled rows are filled
            // again below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_bankcard_item, parent, false);
        }
        BankCardModel model = mData.get(position);
        TextView tvBank = (TextView) convertView.findViewById(R.id.tv_bank_name);
        // For example, a card whose last digits are 1234 shows as the bank name followed by "
        // (1234)".
        tvBank.setText(SystemUtils.bank(model.getBankcode()) + " (" + model.getCard_last() + ")");
        ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
        // INVISIBLE rather than GONE keeps the same row width whether or not the mark is shown.
        ivSelect.setVisibility(position == mState ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}

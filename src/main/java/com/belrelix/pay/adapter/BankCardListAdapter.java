/*
 * Binds a list of BankCardModel entries into rows that show the card's first four digits, a masked
 * middle, its last part, the card name, and a bank icon and background chosen from the bank code.
 * A boolean mode set by showDeleteBtn switches every row between two slide animations and decides
 * whether the delete button is shown. Both setData and showDeleteBtn call notifyDataSetChanged, so
 * rows rebind at once. When the delete button is visible, a tap opens a confirmation dialog that
 * posts an unbind request and drops the card from the shared list; with one card or fewer, the
 * DeleteCardOnOneListener is called instead.
 */
package com.belrelix.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqHttp;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.model.BankCardModel;
import com.belrelix.pay.widget.XDialog;

import java.util.ArrayList;

public class BankCardListAdapter extends BaseAdapter {

    /**
     * Created once from the constructor's context and reused by getView for every new row.
     */
    private final LayoutInflater mInflater;
    private Context mContext;
    /**
     * Held by reference, not copied, so the delete flow's remove call shrinks the caller's own
     * ArrayList as well.
     */
    private ArrayList<BankCardModel> bankCardModels;
    /**
     * When true, rows slide with bank_card_left and the delete button is hidden; when false, rows
     * slide with bank_card_right and the button is shown with a click handler.
     */
    private boolean isShow;
    /**
     * Optional callback used in place of the confirmation dialog when a delete is tapped while the
     * list holds one card or none.
     */
    private BankCardListAdapter.DeleteCardOnOneListener mDeleteCardOnOneListener;

    public BankCardListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<BankCardModel> arrayList) {
        bankCardModels = arrayList;
        notifyDataSetChanged();
    }

    public void showDeleteBtn(boolean isShow) {
        this.isShow = isShow;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setData is called the list is null, so the adapter reports zero rows instead of
        // touching the list.
        return bankCardModels == null ? 0 : bankCardModels.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null or range check here, so callers must stay within 0 to getCount() - 1.
        return bankCardModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Holder pattern: a freshly inflated row looks up each child once and stores them as its
        // tag, and a recycled row reads them back, so both branches depend on the same layout.
        itemHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bankcard_list, null);
            holder = new itemHolder();
            holder.cardNumber = (TextView) convertView.findViewById(R.id.card_number_tv);
            holder.deleteBtn = (ImageView) convertView.findViewById(R.id.delete_btn);
            holder.bankIcon = (ImageView) convertView.findViewById(R.id.bank_icon);
            holder.bankName = (TextView) convertView.findViewById(R.id.bank_name_tv);
            holder.cardBg = (RelativeLayout) convertView.findViewById(R.id.card_bg);
            convertView.setTag(holder);
        } else {
            holder = (itemHolder) convertView.getTag();
        }

        // Read before the mode branch and made final so the click listeners below can capture this
        // row's card.
        final BankCardModel bankCardModel = bankCardModels.get(position);
        if (isShow) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bank_card_left);
            // fillAfter keeps the card at the animation's end position; without it the card would
            // snap back once the slide finishes.
            animation.setFillAfter(true);
            holder.cardBg.startAnimation(animation);
            // Example: card_top "622588" and card_last "1234" give "6225 **** **** 1234".
            // substring(0, 4) requires card_top to have at least four characters.
            holder.cardNumber.setText(bankCardModel.getCard_top().substring(0, 4)+" **** **** "+bankCardModel.getCard_last());
            holder.deleteBtn.setVisibility(View.GONE);
            holder.bankName.setText(bankCardModel.getCard_name());
            // equals is called on this value, so bankcode must not be null.
            String code = bankCardModel.getBankcode();
            // The bank code picks both icon and background. CMBCHINA gets its own icon but shares
            // other_bank_bg, and any unknown code gets other_bank_bg with the icon hidden.
            if (code.equals("CMBCHINA")) {
                holder.bankIcon.setImageResource(R.drawable.cmbchina);
                holder.cardBg.setBackgroundResource(R.drawable.other_bank_bg);
            } else if (code.equals("BOC")) {
                holder.bankIcon.setImageResource(R.drawable.boc);
                holder.cardBg.setBackgroundResource(R.drawable.boc_bg);
            } else if (code.equals("ABC")) {
                holder.bankIcon.setImageResource(R.drawable.abc);
                holder.cardBg.setBackgroundResource(R.drawable.abc_bg);
            } else if (code.equals("BOCO")) {
                holder.bankIcon.setImageResource(R.drawable.boco);
                holder.cardBg.setBackgroundResource(R.drawable.boco_bg);
            } else if (code.equals("CCB")) {
                holder.bankIcon.setImageResource(R.drawable.ccb);
                holder.cardBg.setBackgroundResource(R.drawable.ccb_bg);
            } else if (code.equals("POST")) {
                holder.bankIcon.setImageResource(R.drawable.post);
                holder.cardBg.setBackgroundResource(R.drawable.post_bg);
            } else if (code.equals("BCCB")) {
                holder.bankIcon.setImageResource(R.drawable.bccb);
                holder.cardBg.setBackgroundResource(R.drawable.bccb_bg);
            } else if (code.equals("GDB")) {
                holder.bankIcon.setImageResource(R.drawable.gdb);
                holder.cardBg.setBackgroundResource(R.drawable.gdb_bg);
            } else {
                holder.cardBg.setBackgroundResource(R.drawable.other_bank_bg);
                holder.bankIcon.setVisibility(View.GONE);
            }
        } else {
            holder.cardNumber.setText(bankCardModel.getCard_top().substring(0, 4)+" **** **** "+bankCardModel.getCard_last());
            holder.deleteBtn.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bank_card_right);
            animation.setFillAfter(true);
            holder.cardBg.startAnimation(animation);
            // A new listener is set on every bind and replaces the one on a recycled button, so
            // the captured position and model always match the row as it is now bound.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation dialog is offered only while more than one card remains;
                    // otherwise the decision is handed to the DeleteCardOnOneListener.
                    if (bankCardModels!=null&&bankCardModels.size()>1){
                        final XDialog dialog = new XDialog(mContext);
                        dialog.setContent("确认删除喵？");
                        dialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The request carries the card's bindid and the fixed pay_channel
                                // value "hfq".
                                HfqParams params = new HfqParams();
                                params.addParameter("bindid", bankCardModel.getBindid());
                                params.addParameter("pay_channel", "hfq");
                                new HfqHttp().post("https://www.pay-api.example/c/pay/api/unbindbankcard/", params, null);
                                // Removes the row by the position captured at bind time.
                                // notifyDataSetChanged then rebinds every row, so the remaining
                                // listeners pick up their shifted positions.
                                bankCardModels.remove(position);
                                notifyDataSetChanged();
                                // The dialog is closed only after the request is issued and the
                                // list has been updated.
                                dialog.dismiss();
                            }
                        });
                        dialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }else {
                        // If no listener is registered, tapping delete on the last card does
                        // nothing.
                        if (mDeleteCardOnOneListener != null) {
                            mDeleteCardOnOneListener.deleteOnOne();
                        }
                    }
                }
            });
            holder.bankName.setText(bankCardModel.getCard_name());
            String code = bankCardModel.getBankcode();
            // Same code-to-drawable mapping as the isShow branch above; a new bank has to be added
            // in both places.
            if (code.equals("CMBCHINA")) {
                holder.bankIcon.setImageResource(R.drawable.cmbchina);
                holder.cardBg.setBackgroundResource(R.drawable.other_bank_bg);
            } else if (code.equals("BOC")) {
                holder.bankIcon.setImageResource(R.drawable.boc);
                holder.cardBg.setBackgroundResource(R.drawable.boc_bg);
            } else if (code.equals("ABC")) {
                holder.bankIcon.setImageResource(R.drawable.abc);
                holder.cardBg.setBackgroundResource(R.drawable.abc_bg);
            } else if (code.equals("BOCO")) {
                holder.bankIcon.setImageResource(R.drawable.boco);
                holder.cardBg.setBackgroundResource(R.drawable.boco_bg);
            } else if (code.equals("CCB")) {
                holder.bankIcon.setImageResource(R.drawable.ccb);
                holder.cardBg.setBackgroundResource(R.drawable.ccb_bg);
            } else if (code.equals("POST")) {
                holder.bankIcon.setImageResource(R.drawable.post);
                holder.cardBg.setBackgroundResource(R.drawable.post_bg);
            } else if (code.equals("BCCB")) {
                holder.bankIcon.setImageResource(R.drawable.bccb);
                holder.cardBg.setBackgroundResource(R.drawable.bccb_bg);
            } else if (code.equals("GDB")) {
                holder.bankIcon.setImageResource(R.drawable.gdb);
                holder.cardBg.setBackgroundResource(R.drawable.gdb_bg);
            } else {
                holder.cardBg.setBackgroundResource(R.drawable.other_bank_bg);
                holder.bankIcon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * View cache kept in each row's tag so getView avoids repeated findViewById lookups.
     */
    private class itemHolder {
        TextView cardNumber;
        ImageView deleteBtn;
        ImageView bankIcon;
        TextView bankName;
        RelativeLayout cardBg;
    }

    public void setDeleteCardOnOneListener(BankCardListAdapter.DeleteCardOnOneListener deleteCardOnOneListener) {
        mDeleteCardOnOneListener = deleteCardOnOneListener;
    }

    /**
     * Implemented by the screen that owns the list to handle deleting when only one card is left.
     */
    public interface DeleteCardOnOneListener {
        public void deleteOnOne();
    }
}

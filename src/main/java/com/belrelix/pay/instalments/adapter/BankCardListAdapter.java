/*
 * Backs a ListView of bound bank cards and switches between a browse mode and an edit mode that
 * offers unbinding. In browse mode (showDeleteBtn(true)) each row slides with the left animation
 * and hides its delete button. In edit mode each row slides right, shows the delete button, and
 * asks for confirmation before posting an unbind request. Each change of data or mode calls
 * notifyDataSetChanged, so every visible row is rebuilt and replays its animation. The owner
 * learns of results through DeleteCardOnOneListener: updateBankCardList after any unbind response,
 * and deleteOnOne when the user tries to remove the last remaining card.
 */
package com.belrelix.pay.instalments.adapter;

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

import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.model.BankCardModel;
import com.belrelix.pay.widget.XDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import org.json.JSONObject;

public class BankCardListAdapter extends BaseAdapter {

    /**
     * Held by reference as given to setData; a successful unbind removes the card from this same
     * list.
     */
    private ArrayList<BankCardModel> bankCardModels;

    private Context mContext;

    private final LayoutInflater mInflater;

    /**
     * True means rows are in the mode with the delete button hidden; false shows the button and
     * wires the unbind click.
     */
    private boolean isShow;


    public BankCardListAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }


    public void setData(ArrayList<BankCardModel> bankCardModels) {
        this.bankCardModels = bankCardModels;
        notifyDataSetChanged();
    }

    public void showDeleteBtn(boolean isShow) {
        this.isShow = isShow;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be attached before setData is called.
        return bankCardModels == null ? 0 : bankCardModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Needs setData to have been called with a list that covers the position.
        return bankCardModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused through the view-holder tag, so every field that getView sets must be
        // set again on each call.
        final itemHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bankcard_list,
                    null);
            holder = new itemHolder();
            holder.cardNumber = (TextView) convertView
                    .findViewById(R.id.card_number_tv);
            holder.deleteBtn = (ImageView) convertView
                    .findViewById(R.id.delete_btn);
            holder.bankIcon = (ImageView) convertView
                    .findViewById(R.id.bank_icon);
            holder.bankName = (TextView) convertView
                    .findViewById(R.id.bank_name_tv);
            holder.cardBg = (RelativeLayout) convertView
                    .findViewById(R.id.card_bg);

            convertView.setTag(holder);
        } else {
            holder = (itemHolder) convertView.getTag();
        }
        final BankCardModel bankCardModel = bankCardModels.get(position);
        if (isShow) {
            // With fillAfter the card background keeps its final animated position after the slide
            // ends.
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.bank_card_left);
            animation.setFillAfter(true);
            holder.cardBg.startAnimation(animation);

            // Needs a card_top of at least four characters; for example, top "622588" and last
            // "1234" show as "6225 **** **** 1234".
            holder.cardNumber.setText(bankCardModel.getCard_top().substring(0, 4) + " **** **** " + bankCardModel.getCard_last());
            holder.deleteBtn.setVisibility(View.GONE);
            holder.bankName.setText(bankCardModel.getCard_name());
            String code = bankCardModel.getBankcode();
            // Known bank codes pick a matching icon and background; CMBCHINA uses the generic
            // background, and any other code shows the generic background and hides the icon.
            if (code.equals("CMBCHINA")) {
                holder.bankIcon.setImageResource(R.mipmap.cmbchina);
                holder.cardBg.setBackgroundResource(R.drawable.other_bank_bg);
            } else if (code.equals("BOC")) {
                holder.bankIcon.setImageResource(R.mipmap.boc);
                holder.cardBg.setBackgroundResource(R.drawable.boc_bg);
            } else if (code.equals("ABC")) {
                holder.bankIcon.setImageResource(R.mipmap.abc);
                holder.cardBg.setBackgroundResource(R.drawable.abc_bg);
            } else if (code.equals("BOCO")) {
                holder.bankIcon.setImageResource(R.mipmap.boco);
                holder.cardBg.setBackgroundResource(R.drawable.boco_bg);
            } else if (code.equals("CCB")) {
                holder.bankIcon.setImageResource(R.mipmap.ccb);
                holder.cardBg.setBackgroundResource(R.drawable.ccb_bg);
            } else if (code.equals("POST")) {
                holder.bankIcon.setImageResource(R.mipmap.post);
                holder.cardBg.setBackgroundResource(R.drawable.post_bg);
            } else if (code.equals("BCCB")) {
                holder.bankIcon.setImageResource(R.mipmap.bccb);
                holder.cardBg.setBackgroundResource(R.drawable.bccb_bg);
            } else if (code.equals("GDB")) {
                holder.bankIcon.setImageResource(R.mipmap.gdb);
                holder.cardBg.setBackgroundResource(R.drawable.gdb_bg);
            } else {
                holder.cardBg.setBackgroundResource(R.drawable.other_bank_bg);
                holder.bankIcon.setVisibility(View.GONE);
            }
        } else {

            holder.cardNumber.setText(bankCardModel.getCard_top().substring(0, 4) + " **** **** " + bankCardModel.getCard_last());

            holder.deleteBtn.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.bank_card_right);
            animation.setFillAfter(true);
            holder.cardBg.startAnimation(animation);
            // The listener captures this row's card, so the dialog and request always act on the
            // card that was tapped.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unbinding is offered only while more than one card remains; with one card or
                    // none the decision goes to the listener's deleteOnOne.
                    if (bankCardModels != null && bankCardModels.size() > 1) {
                        final XDialog dialog = new XDialog(mContext);
                        dialog.setContent("是否确认解绑尾号" + bankCardModel.getCard_last() + "的银行卡？");
                        // The button set as positive is the one that only closes the dialog; the
                        // negative button is the one that performs the unbind.
                        dialog.setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventUtils.myBankCardDelete(mContext);
                                HfqParams params = new HfqParams();
                                // The server identifies the card by its bindid; the channel is
                                // always sent as "hfq".
                                params.addParameter("bindid", bankCardModel.getBindid());
                                params.addParameter("pay_channel", "hfq");
                                // A new HfqHttp instance is used for each unbind request.
                                new HfqHttp().post("https://www.instalment.example/c/pay/api/unbindbankcard/", params, new HfqRequestCallBack() {

                                    @Override
                                    public void onCallSuccess(JSONObject jsonObject) {
                                        super.onCallSuccess(jsonObject);
                                        // On success the row's card is removed from the list
                                        // and the listener refreshes. On failure only the refresh
                                        // runs.
                                        bankCardModels.remove(bankCardModel);
                                        notifyDataSetChanged();
                                        if (mDeleteCardOnOneListener != null) {
                                            mDeleteCardOnOneListener.updateBankCardList();
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        super.onFailure(error, msg);
                                        if (mDeleteCardOnOneListener != null) {
                                            mDeleteCardOnOneListener.updateBankCardList();
                                        }
                                    }
                                });
                                // The dialog closes right after the request is posted, without
                                // waiting for the response.
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        // 只剩一张卡时交给监听方处理
                        if (mDeleteCardOnOneListener != null) {
                            mDeleteCardOnOneListener.deleteOnOne();
                        }
                    }
                }
            });
            holder.bankName.setText(bankCardModel.getCard_name());
            String code = bankCardModel.getBankcode();
            // The same bank-code mapping as in the other mode, so both modes look the same apart
            // from the animation and the delete button.
            if (code.equals("CMBCHINA")) {
                holder.bankIcon.setImageResource(R.mipmap.cmbchina);
                holder.cardBg.setBackgroundResource(R.drawable.other_bank_bg);
            } else if (code.equals("BOC")) {
                holder.bankIcon.setImageResource(R.mipmap.boc);
                holder.cardBg.setBackgroundResource(R.drawable.boc_bg);
            } else if (code.equals("ABC")) {
                holder.bankIcon.setImageResource(R.mipmap.abc);
                holder.cardBg.setBackgroundResource(R.drawable.abc_bg);
            } else if (code.equals("BOCO")) {
                holder.bankIcon.setImageResource(R.mipmap.boco);
                holder.cardBg.setBackgroundResource(R.drawable.boco_bg);
            } else if (code.equals("CCB")) {
                holder.bankIcon.setImageResource(R.mipmap.ccb);
                holder.cardBg.setBackgroundResource(R.drawable.ccb_bg);
            } else if (code.equals("POST")) {
                holder.bankIcon.setImageResource(R.mipmap.post);
                holder.cardBg.setBackgroundResource(R.drawable.post_bg);
            } else if (code.equals("BCCB")) {
                holder.bankIcon.setImageResource(R.mipmap.bccb);
                holder.cardBg.setBackgroundResource(R.drawable.bccb_bg);
            } else if (code.equals("GDB")) {
                holder.bankIcon.setImageResource(R.mipmap.gdb);
                holder.cardBg.setBackgroundResource(R.drawable.gdb_bg);
            } else {
                holder.cardBg.setBackgroundResource(R.drawable.other_bank_bg);
                holder.bankIcon.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    private class itemHolder {
        TextView cardNumber;
        ImageView deleteBtn;
        ImageView bankIcon;
        TextView bankName;
        RelativeLayout cardBg;
    }


    /**
     * Optional; every call on it is guarded by a null check, so without a listener the last card
     * simply cannot be removed.
     */
    private DeleteCardOnOneListener mDeleteCardOnOneListener;

    public interface DeleteCardOnOneListener {
        void deleteOnOne();

        void updateBankCardList();
    }

    public void setDeleteCardOnOneListener(DeleteCardOnOneListener deleteCardOnOneListener) {
        mDeleteCardOnOneListener = deleteCardOnOneListener;
    }
}

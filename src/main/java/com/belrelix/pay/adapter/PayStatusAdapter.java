/*
 * Feeds a list of payment status entries into list rows that show a title, a description and a
 * formatted time. The title's colour and leading dot depend on the entry's contract status.
 * setData swaps in a new list and asks the list to redraw. getView reuses recycled rows through a
 * holder stored in the view tag, and it resets every styled property on each bind so that reused
 * rows carry no leftovers. Only the last row shows its white line, and status 4 also colours part
 * of the description.
 */
package com.belrelix.pay.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.model.PayStatusModel;
import com.belrelix.pay.utils.SystemUtils;

import java.util.ArrayList;

public class PayStatusAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;

    /**
     * Null until setData is called, and getCount reports 0 while it is null, so the list asks for
     * no rows before data arrives.
     */
    private ArrayList<PayStatusModel> payStatusModels;

    public PayStatusAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list reference as it is, so later edits to that list show only after
     * another setData or notifyDataSetChanged.
     */
    public void setData(ArrayList<PayStatusModel> payStatusModels){
        this.payStatusModels = payStatusModels;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return payStatusModels==null?0:payStatusModels.size();
    }

    @Override
    public Object getItem(int position) {
        return payStatusModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemHolder holder;
        // A new row is inflated only when no recycled view is offered, and the holder caches the
        // four child lookups so that reused rows skip findViewById.
        if (convertView==null){
            convertView = mInflater.inflate(R.layout.item_apply_progress,null);
            holder = new itemHolder();
            holder.title = (TextView)convertView.findViewById(R.id.title_tv);
            holder.desc = (TextView)convertView.findViewById(R.id.desc_tv);
            holder.time = (TextView)convertView.findViewById(R.id.time_tv);
            holder.whiteLine = convertView.findViewById(R.id.white_line);
            convertView.setTag(holder);
        }else {
            holder = (itemHolder)convertView.getTag();
        }

        PayStatusModel payStatusModel = payStatusModels.get(position);
        holder.title.setText(payStatusModel.getMsg_title());
        holder.desc.setText(payStatusModel.getMsg_text());
        holder.time.setText(SystemUtils.change(payStatusModel.getMsg_time()));

        //不同状态显示不同颜色
        if (payStatusModel.getContract_status()==4||payStatusModel.getContract_status()==5){
            // Status 4 or 5 gets hint_info and an orange dot, status 3 gets main_color and a blue
            // dot, and any other value falls back to data_text and a grey dot. Both the colour and
            // the drawable are set in every branch, so a recycled row never keeps the previous
            // row's look.
            holder.title.setTextColor(mContext.getResources().getColor(R.color.hint_info));
            holder.title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.orange_point), null, null, null);
        }else if (payStatusModel.getContract_status()==3){
            holder.title.setTextColor(mContext.getResources().getColor(R.color.main_color));
            holder.title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.blue_point), null, null, null);
        }else{
            holder.title.setTextColor(mContext.getResources().getColor(R.color.data_text));
            holder.title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.grey_point), null, null, null);
        }

        // Only the final position shows the line. INVISIBLE rather than GONE keeps the same row
        // height for every other row.
        if (position==(payStatusModels.size()-1)){
            holder.whiteLine.setVisibility(View.VISIBLE);
        }else{
            holder.whiteLine.setVisibility(View.INVISIBLE);
        }


        //状态4时高亮描述中的部分文字
        if (payStatusModel.getContract_status()==4){
            // The span covers characters 3 to 13 of the description. A shorter description is
            // highlighted up to its end, or not at all if it has no character past index 3.
            SpannableStringBuilder builder = new SpannableStringBuilder(holder.desc.getText().toString());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_color));
            // For a 20-character description the span is 3 to 14 (end exclusive), which is eleven
            // characters. For an 8-character one it is 3 to 8.
            if(builder.length()>3){
                builder.setSpan(foregroundColorSpan,3,Math.min(14,builder.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.desc.setText(builder);
        }else {
            // Plain text is set again so that a recycled row which last showed status 4 drops its
            // coloured span.
            holder.desc.setText(payStatusModel.getMsg_text());
        }
        return convertView;
    }


    private class itemHolder{
        TextView title,desc,time;
        View whiteLine;
    }

}

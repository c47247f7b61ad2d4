/*
 * Feeds a list view with the steps of an application's progress, one row per PayStatusModel.
 * setData swaps in the list and asks the view to redraw. getView inflates a row layout only when
 * no recycled view is offered, caches its four views in a holder stored as the view's tag, and
 * hands the model and position to the holder's update. update fills the texts, picks a title
 * colour and dot icon from the contract status, shows the white line only on the last row and, for
 * status 4, colours part of the description.
 */
package com.belrelix.pay.instalments.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.instalments.model.PayStatusModel;

import java.util.ArrayList;

/**
 * 申请进度状态适配器
 */
public class PayStatusAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * The caller's list is held by reference, not copied, so its later changes show up on the next
     * redraw; null counts as an empty list.
     */
    private ArrayList<PayStatusModel> payStatusModels;
    private Context mContext;


    public PayStatusAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

    }

    public void setData(ArrayList<PayStatusModel> payStatusModels) {
        this.payStatusModels = payStatusModels;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return payStatusModels == null ? 0 : payStatusModels.size();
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
        itemHolder ih;

        if (convertView == null) {
            // Recycled rows reuse the holder found in the tag, so findViewById runs only once per
            // inflated row.
            convertView = mInflater.inflate(R.layout.item_apply_progress, null);
            ih = new itemHolder();
            ih.title = (TextView) convertView.findViewById(R.id.title_tv);
            ih.desc = (TextView) convertView.findViewById(R.id.desc_tv);
            ih.time = (TextView) convertView.findViewById(R.id.time_tv);
            ih.whiteLine = convertView.findViewById(R.id.white_line);
            convertView.setTag(ih);
        } else {
            ih = (itemHolder) convertView.getTag();
        }
        PayStatusModel payStatusModel = payStatusModels.get(position);
        ih.update(payStatusModel,position);
        return convertView;

    }

    private class itemHolder  {
        TextView title;
        TextView desc;
        TextView time;
        View whiteLine;

        public void update(PayStatusModel payStatusModel,int position) {
            title.setText(payStatusModel.getMsg_title());//设置标题
            desc.setText(payStatusModel.getMsg_text());//设置描述
            time.setText(SystemUtils.change(payStatusModel.getMsg_time()));//设置时间
            // Each branch sets both the colour and the left icon, because a recycled row still
            // carries the look of the status it showed before: 4 or 5 gives the hint colour with
            // the orange dot, 3 gives the main colour with the blue dot, and any other value gives
            // the grey dot.
            if(payStatusModel.getContract_status()==4||payStatusModel.getContract_status()==5){
                title.setTextColor(mContext.getResources().getColor(R.color.hint_info));
                title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.orange_point),
                        null,null,null);
            }else{
                if(payStatusModel.getContract_status()==3){
                    title.setTextColor(mContext.getResources().getColor(R.color.main_color));
                    title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.blue_point),
                            null,null,null);
                }else{
                    title.setTextColor(mContext.getResources().getColor(R.color.data_text));
                    title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.grey_point),
                            null,null,null);
                }

            }
            // INVISIBLE rather than GONE keeps the line's space on the other rows; in a list of 5
            // rows only position 4 shows it.
            if(position==payStatusModels.size()-1){
                whiteLine.setVisibility(View.VISIBLE);
            }else{
                whiteLine.setVisibility(View.INVISIBLE);
            }
            if(payStatusModel.getContract_status()==4){
                //高亮描述中第3到14个字符
                SpannableStringBuilder style=new SpannableStringBuilder(desc.getText().toString());
                ForegroundColorSpan foregroundColorSpan= new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_color));
                // The span covers characters 3 through 13, since the end index 14 is exclusive.
                // A shorter description is highlighted up to its end, or not at all if it has no
                // character past index 3.
                if(style.length()>3){
                    style.setSpan(foregroundColorSpan,3,Math.min(14,style.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                desc.setText(style);
            }else{
                desc.setText(payStatusModel.getMsg_text());//设置描述
            }

        }
    }

}

/*
 * Lists ContractModel entries as single text rows, each showing a contract's name, and recycles
 * row views through a holder kept in the view's tag. setData only stores the reference and does
 * not call notifyDataSetChanged, so the caller has to trigger a refresh itself after replacing the
 * data.
 */
package com.belrelix.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.model.ContractModel;

import java.util.ArrayList;

public class ContractAdapter extends BaseAdapter {


    private final LayoutInflater mInflater;
    /**
     * Held by reference; it stays null until setData is called or getCount replaces it.
     */
    private ArrayList<ContractModel> contractModels;

    /**
     * 传入上下文，通过LayoutInflater从xml文件加载item
     */
    public ContractAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 负责提供数据源
     */
    public void setData(ArrayList<ContractModel> arrayList) {
        contractModels = arrayList;
    }

    @Override
    public int getCount() {
        // A null list is swapped for an empty one, so once the count has been asked, getItem and
        // getView never see null. A later setData replaces it.
        if (contractModels == null) {
            contractModels = new ArrayList<>();
        }
        return contractModels.size();
    }

    @Override
    public Object getItem(int position) {
        return contractModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * item的设置，并返回
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemHolder holder = null;
        //若不存在，则加载并获取相应控件
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.check_contract_layout, null);
            holder = new itemHolder();
            holder.contractname = (TextView) convertView.findViewById(R.id.contract_name_tv);
            convertView.setTag(holder);
        } else {//直接获取出相应的控件
            holder = (itemHolder) convertView.getTag();
        }
        final ContractModel contractModel = contractModels.get(position);

        // Only the contract name is bound; the rest of the model is not shown in this row.
        holder.contractname.setText(contractModel.getEleContract_name());

        return convertView;
    }

    /**
     * Caches the single name TextView per row so recycled views skip the lookup.
     */
    private class itemHolder {
        TextView contractname;
    }
}

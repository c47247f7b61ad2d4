/*
 * Shows release notes as a scrolling list with an update button and a later link, reporting taps
 * through ClickListener. The caller sets the line list and listener before show(), because
 * onCreate, which runs on first show, builds the adapter from contentArray.
 */
package com.belrelix.pay.utils.hfqupdate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.home.adapter.ClientUpdateAdapter;

import java.util.ArrayList;

public class HFQClientUpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * Set once in the constructor; true hides the later link and blocks back-button cancelling.
     */
    private boolean ISMUSTUPDATE=false;
    private RecyclerView recyclerView;
    private Button btn_update;
    private TextView tv_later;
    private ClientUpdateAdapter updateAdapter;
    private Context mContext;
    private  ClickListener mClickListener;
    private ArrayList<String> contentArray;
    public HFQClientUpdateDialog( Context context,boolean mustUpdate) {
        super(context, R.style.DialogTheme);
        mContext=context;
        ISMUSTUPDATE=mustUpdate;
    }
    public void setDataArray(ArrayList<String > array){
        contentArray=array;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hfqclientupdate);
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // Auto-measure lets the list size itself to its rows inside the dialog.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        btn_update=(Button)findViewById(R.id.btn_update);
        tv_later=(TextView)findViewById(R.id.tv_later);
        btn_update.setOnClickListener(this);
        tv_later.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the link's space, so the layout does not shift in
        // forced mode.
        tv_later.setVisibility(ISMUSTUPDATE?View.INVISIBLE:View.VISIBLE);
        updateAdapter=new ClientUpdateAdapter(mContext);
        recyclerView.setAdapter(updateAdapter);
        // The list is handed to the adapter only in onCreate, which Dialog runs once per instance.
        updateAdapter.setDataResource(contentArray);
        updateAdapter.notifyDataSetChanged();
        setCanceledOnTouchOutside(false);
        setCancelable(ISMUSTUPDATE?false:true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_update:
                if(mClickListener!=null){
                    // Update does not dismiss; the listener decides, so a forced dialog can stay
                    // open.
                    mClickListener.updateClicked();
                }
                break;
            case R.id.tv_later:
                // Later dismisses first, then notifies the listener.
                dismiss();
                if(mClickListener!=null){
                    mClickListener.laterClicked();
                }
                break;
        }
    }

    public void setClickListener(ClickListener clickListener){
        this.mClickListener=clickListener;
    }

    public interface ClickListener{
        public void updateClicked();
        public void laterClicked();

    }

}

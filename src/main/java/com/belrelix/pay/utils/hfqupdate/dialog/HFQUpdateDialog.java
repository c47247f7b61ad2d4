/*
 * Update dialog with a version line, a notes text, an update button and a cancel button; onCreate
 * attaches the two listeners, and setContent fills the text and switches between forced and
 * optional layouts.
 */
package com.belrelix.pay.utils.hfqupdate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrelix.pay.R;

public class HFQUpdateDialog extends Dialog {

    TextView tv_title,tv_cancle, tv_update, tv_newversion, tv_content;

    View view_line;
    View.OnClickListener updatelistener;
    View.OnClickListener canceListener;
    public HFQUpdateDialog(Context context,int theme,View.OnClickListener updatelistener, View.OnClickListener canceListener) {
        super(context, theme);
        this.updatelistener=updatelistener;
        this.canceListener=canceListener;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hfqupdate);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_update = (TextView) findViewById(R.id.tv_update);
        tv_newversion = (TextView) findViewById(R.id.tv_newversion);
        tv_content = (TextView) findViewById(R.id.tv_content);
        view_line=findViewById(R.id.view_line);
        // Listeners are fixed at construction, so a cached dialog keeps the first ones it was
        // given.
        tv_update.setOnClickListener(updatelistener);
        tv_cancle.setOnClickListener(canceListener);
    }

    /**
     * 设置更新信息
     * @param ifmustupdate 是否强制更新
     * @param  newvwersion 新版本
     * @param size 版本大小
     */
    public void setContent(boolean ifmustupdate,String newvwersion,String size,String content) {

        // Needs onCreate to have run, since the TextViews are null before the first show().
        tv_newversion.setText("最新版本: "+newvwersion+"\n"+"新版本大小: "+size);

        tv_content.setText(content);
        // Forced mode removes the cancel button and its divider with GONE and gives update a
        // different background; the else branch restores both, since the same dialog may be
        // reused.
        if(ifmustupdate){
            tv_cancle.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
            tv_update.setBackgroundResource(R.drawable.bg_hfqupdate_forceupdate);
        }else {
            tv_cancle.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
            tv_update.setBackgroundResource(R.drawable.bg_hfqupdate_update);
        }

    }

}

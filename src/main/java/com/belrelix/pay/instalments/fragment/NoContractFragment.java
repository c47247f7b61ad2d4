/*
 * Shows one drawable resource in an image view and reports page start and end to MobclickAgent as
 * it resumes and pauses. The resource id given to the constructor is written to saved state and
 * read back in onCreate, so onCreateView finds it after recreation.
 */
package com.belrelix.pay.instalments.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrelix.pay.R;
import com.umeng.analytics.MobclickAgent;

//显示的图片
public class NoContractFragment extends Fragment {

    /**
     * A drawable resource id. It is saved, so after recreation through the no-arg constructor
     * onCreate reads it back.
     */
    private int resouse;

    public NoContractFragment() {
        super();
    }

    /**
     * The resource id reaches an instance only through this constructor or the saved "resouse"
     * entry.
     */
    @SuppressLint("ValidFragment")
    public NoContractFragment(int resouse) {
        super();
        this.resouse = resouse;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            resouse = savedInstanceState.getInt("resouse");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("resouse", resouse);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nocontract, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // Applied as the view background rather than as its image content.
        imageView.setBackgroundResource(resouse);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NoContractFragment");
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("NoContractFragment");
        super.onPause();
    }
}

package com.belrelix.searchhouselibrary.search_house.activity;

import android.view.WindowManager;

/**
 * The common BaseFragmentActivity with the translucent status bar the house screens ask for.
 */
public class BaseFragmentActivity extends com.belrelix.commonlibrary.commonbase.BaseFragmentActivity {

    public void setTranslucentStatus(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}

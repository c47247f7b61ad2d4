/*
 * Reads the search box when the button is tapped and trims it. If nothing remains it warns with a
 * toast; otherwise it opens FilterActivity with the text as key_words. No search runs here;
 * FilterActivity does it.
 */
package com.belrelix.searchhouselibrary.search_house.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.searchhouselibrary.R;

/**
 * 搜索: the words typed here open FilterActivity with them (extra key_words).
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        final EditText searchEt = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a box holding only spaces counts as empty and shows the toast.
                String keyWords = searchEt.getText().toString().trim();
                if (keyWords.isEmpty()) {
                    ToastTools.showToast("请输入搜索内容");
                    return;
                }
                Intent intent = new Intent(instance, FilterActivity.class);
                intent.putExtra("key_words", keyWords);
                startActivity(intent);
            }
        });
    }
}

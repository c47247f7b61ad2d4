// Stand-in for the Alibaba feedback SDK's feedback screen (opened by FeedbackAPI.openFeedbackActivity):
// a plain screen built in code: the user's feedback so far with support's replies (listing them reads
// the replies), a text field and a send button that posts the text to the stand-in server.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {

    private TextView sent;
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("意见反馈");
        sent = new TextView(this);
        content = new EditText(this);
        content.setHint("请输入您的意见或建议");
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> send());
        root.addView(title);
        root.addView(sent);
        root.addView(content);
        root.addView(send);
        setContentView(root);
        list();
    }

    private void list() {
        new Thread(() -> {
            StringBuilder lines = new StringBuilder();
            try {
                JSONArray all = FeedbackAPI.call("list", "").getJSONArray("feedback");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject f = all.getJSONObject(i);
                    lines.append(lines.length() > 0 ? "\n" : "").append("我：").append(f.getString("content"));
                    if (f.has("reply")) {
                        lines.append("\n客服：").append(f.getString("reply"));
                    }
                }
            } catch (Exception e) {
                lines.append("网络错误");
            }
            runOnUiThread(() -> sent.setText(lines));
        }, "FeedbackActivity").start();
    }

    private void send() {
        String text = content.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            boolean ok;
            try {
                FeedbackAPI.call("send", text);
                ok = true;
            } catch (Exception e) {
                ok = false;
            }
            boolean done = ok;
            runOnUiThread(() -> {
                Toast.makeText(this, done ? "反馈已发送" : "发送失败", Toast.LENGTH_SHORT).show();
                if (done) {
                    content.setText("");
                    list();
                }
            });
        }, "FeedbackActivity").start();
    }
}

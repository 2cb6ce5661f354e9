/*
 * Shows a sample answer passed in as HTML in the extra fanwen, and sets the header to 翻译 when the
 * model extra is 1. Night mode is read from shezhi_button/yejian and switches the header, body and
 * text to gray colours; otherwise it uses a blue header on white. The back button closes the
 * screen.
 */
package com.jalvatro.cet.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.tools.ActivityUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.writrfanwenlayout)
public class FanwenActivity extends BaseActivity {

    private String fanwen;
    @ViewInject(R.id.write_fanwen)
    private TextView write_fanwen;
    @ViewInject(R.id.cet_main)
    private LinearLayout cet_main;
    @ViewInject(R.id.cet_main_tv)
    private TextView cet_main_tv;
    @ViewInject(R.id.content)
    private LinearLayout content;
    /**
     * Stays false unless the yejian key exists, so night mode is off by default.
     */
    private boolean yejian;
    private int model;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        x.view().inject(this);
        ActivityUtils.initTranslucentStatus(this);
        // model defaults to 0 when the extra is absent, which keeps the layout's own header text.
        model = getIntent().getIntExtra("model", 0);
        fanwen = getIntent().getStringExtra("fanwen");
        if (model == 1) {
            cet_main_tv.setText("翻译");
        }
        SharedPreferences share = getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        if (share.contains("yejian")) {
            yejian = share.getBoolean("yejian", false);
        }
        if (yejian) {
            cet_main.setBackgroundResource(R.color.gray_dark);
            content.setBackgroundResource(R.color.gray_dark);
            write_fanwen.setTextColor(ContextCompat.getColor(this, R.color.gray));
        } else {
            cet_main.setBackgroundResource(R.color.blue);
            content.setBackgroundResource(R.color.white);
            write_fanwen.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
        }
        // Html.fromHtml renders the stored markup, so tags in the sample answer appear as
        // formatting rather than raw text.
        Spanned spanned = Html.fromHtml(fanwen);
        write_fanwen.setText(spanned);
    }

    @Event(value = R.id.image_back, type = View.OnClickListener.class)
    private void click(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }
}

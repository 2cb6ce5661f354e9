/*
 * Entry screen where the user picks the CET level (4 or 6) before reaching MainActivity. On start
 * it resets two preference flags. If a level was saved earlier, it forwards that level straight to
 * MainActivity and closes. Otherwise it injects its views, shows today's date as the question-bank
 * update date and waits for a choice. Tapping a level row changes the chosen level and its tick,
 * and the confirm button saves the level under CET/cet and launches MainActivity with it under the
 * key "CET".
 */
package com.jalvatro.cet.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.jalvatro.cet.R;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.DeviceUtils;
import com.mobile.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.enterlayout)
public class EnterActivity extends BaseActivity {
    private long firstTime;
    @ViewInject(R.id.cet_four_ig)
    private ImageView cet_four_ig;
    @ViewInject(R.id.cet_six_ig)
    private ImageView cet_six_ig;
    @ViewInject(R.id.date_tv)
    private TextView date_tv;
    /**
     * Default level when nothing is saved and nothing is tapped, so confirming without a tap saves
     * 4.
     */
    private int cet = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.init(this);
        init();
    }

    private void init() {
        ActivityUtils.initTranslucentStatus(this);
        // These preference writes run on every launch, before the saved-level check, and each
        // commit() writes synchronously.
        SharedPreferences tiaozhuan = getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = tiaozhuan.edit();
        edit.putBoolean("tiaozhuan", true);
        edit.commit();
        // Resetting TIPS/tips to false matters because ErrorActvity shows its mobile-data warning
        // only while this flag is true.
        SharedPreferences tips = getSharedPreferences("TIPS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit_tips = tips.edit();
        edit_tips.putBoolean("tips", false);
        edit_tips.commit();
        SharedPreferences share = getSharedPreferences("CET", Context.MODE_PRIVATE);
        // A saved level skips the chooser; the default 0 in getInt is not reached because
        // contains() was checked first.
        if (share.contains("cet")) {
            cet = share.getInt("cet", 0);
            Bundle bundle = new Bundle();
            bundle.putInt("CET", cet);
            ActivityUtils.startActivity(this, MainActivity.class, bundle);
            // finish() only schedules the close, so the code below still runs and the views are
            // injected even when leaving.
            finish();
        }
        x.view().inject(this);
        Date d = new Date();
        System.out.println(d);
        // The label shows the device's current day each time the screen opens, not a date read
        // from storage.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String dateNowStr = sdf.format(d);
        date_tv.setText("题库更新日期：" + dateNowStr);
    }

    @Event(value = {R.id.cet_six, R.id.enter_sure_tv, R.id.cet_four}, type = View.OnClickListener.class)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.cet_six:
                cet = 6;
                cet_four_ig.setImageDrawable(null);
                cet_six_ig.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exam_select));
                break;
            case R.id.cet_four:
                cet = 4;
                cet_six_ig.setImageDrawable(null);
                cet_four_ig.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exam_select));
                break;
            case R.id.enter_sure_tv:
                SharedPreferences share = getSharedPreferences("CET", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = share.edit();
                edit.putInt("cet", cet);
                edit.commit();
                Bundle bundle = new Bundle();
                bundle.putInt("CET", cet);
                ActivityUtils.startActivity(this, MainActivity.class, bundle);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // firstTime starts at 0, so the first press always gives a large gap and only shows the
        // toast. Example: a press at 10000 ms stores 10000; a second press at 11500 ms gives 1500,
        // which is not over 2000, so the app exits; a press at 12500 ms would instead show the
        // toast again.
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 2000) {
            ActivityUtils.showToast(this, "再按一次退出程序");
            firstTime = secondTime;
        } else {
            // Exit path: clears the feedback activity state, closes this screen with the exit
            // animation, then hands over to MyApplication.exit.
            FeedbackAPI.cleanActivity();
            finish();
            overridePendingTransition(R.anim.exit_enter, R.anim.exit_out);
            MyApplication.exit(this);
        }
    }
}

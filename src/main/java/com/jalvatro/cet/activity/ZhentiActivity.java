/*
 * Shows the confirmation screen for one past exam paper and launches either the practice screen or
 * the timed exam screen for it. init() reads level, date, set number, title and a zhenti value
 * from the launching Intent, fills the labels and derives paper_num; click() then reuses those
 * fields. Both launch buttons follow the same path. They require a network and go straight ahead
 * on Wi-Fi; otherwise they may ask once before using mobile data. They then start the next
 * activity, report the paper to the server the first time through add(), and send a local "zhenti"
 * broadcast.
 */
package com.jalvatro.cet.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.NetworkConstants;
import com.jalvatro.cet.tools.WebService;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils ContentView annotation supplies the layout, and it takes effect through the
 * x.view().inject(this) call in onCreate.
 */
@ContentView(R.layout.zhenti_sure)
public class ZhentiActivity extends BaseActivity {
    /**
     * Exam level from the Intent; 4 unless the caller passes another value, and it selects the
     * server code in add(): 1 for level 4, 2 for any other value.
     */
    private int cet;
    private String date;
    /**
     * Set number as a string; "1" and "2" map to the first and second set, and every other value,
     * including "3", is treated as the third.
     */
    private String paper;
    private String tv_content;
    @ViewInject(R.id.zhenti_cet)
    private TextView zhenti_cet;
    @ViewInject(R.id.zhenti_short_talk)
    private TextView zhenti_short_talk;
    @ViewInject(R.id.zhenti_title)
    private TextView zhenti_title;
    /**
     * Suffix "_01", "_02" or "_03" derived from paper; it ends both the SharedPreferences file
     * name and the id sent by add().
     */
    private String paper_num;
    /**
     * Date form sent to the server. init() copies date here and click() may pad its month, so it
     * can differ from date, which keeps the raw value used in file names and bundles.
     */
    private String dates = "";
    /**
     * Passed on unchanged only to ZhentiSlecticActivity, not to the practice screen.
     */
    private String zhenti;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler; init() touches the TextViews, so
        // this must run first.
        x.view().inject(this);
        init();
    }

    private void init() {
        ActivityUtils.initTranslucentStatus(this);
        // A missing "cet" extra falls back to 4, leaving the layout's default level label in
        // place.
        cet = getIntent().getIntExtra("cet", 4);
        if (cet == 6) {
            zhenti_cet.setText("大学英语六级");
        }
        date = getIntent().getStringExtra("date");
        dates = date;
        // Papers whose date contains "2016" relabel the short-talk section; date must be non-null
        // here.
        if (date.contains("2016")) {
            zhenti_short_talk.setText("短新闻");
        }
        paper = getIntent().getStringExtra("paper");
        String tao;
        if (paper.equals("1")) {
            tao = "第一套";
            paper_num = "_01";
        } else if (paper.equals("2")) {
            tao = "第二套";
            paper_num = "_02";
        } else {
            tao = "第三套";
            paper_num = "_03";
        }
        tv_content = getIntent().getStringExtra("tv_content");
        // Shows the first nine characters of the caller's title followed by the set name, so
        // tv_content needs at least nine characters or substring throws.
        zhenti_title.setText(tv_content.substring(0, 9) + tao);
        zhenti = getIntent().getStringExtra("zhenti");
    }


    @Event(type = View.OnClickListener.class, value = {R.id.image_back, R.id.zhenti_lianxi_button, R.id.zhenti_begin_button})
    private void click(View v) {
        // The "add" flag here is kept per paper (level, date and set). Once a paper has been
        // entered, add() is never called again for it.
        SharedPreferences share = getSharedPreferences("zhenti_add_" + cet + "_" + date + paper_num, Context.MODE_PRIVATE);
        // Local broadcast with action "zhenti", sent after either launch button opens its next
        // screen.
        Intent intent = new Intent("zhenti");
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            // Practice button: the bundle carries level, date, set and title but no zhenti extra.
            case R.id.zhenti_lianxi_button:
                Bundle bundle = new Bundle();
                bundle.putInt("cet", cet);
                bundle.putString("date", date);
                bundle.putString("paper", paper);
                bundle.putString("tv_content", tv_content);
                // Without any active network nothing is launched, and only a toast asks the user
                // to connect.
                if (ActivityUtils.isNetActive(this)) {
                    // On Wi-Fi the practice screen opens at once with no data-usage prompt.
                    if (NetworkConstants.getNetWorkStatus(this) == ConnectivityManager.TYPE_WIFI) {
                        ActivityUtils.startActivity(ZhentiActivity.this, ZhentiLianxiActivity.class, bundle);
                        // The flag is committed before add() is called, and add() discards the
                        // server reply, so the upload is attempted only once per paper whatever
                        // its result.
                        if (!share.contains("add")) {
                            // dates starts as date and is padded when date contains "_6". For
                            // example, "2016_6" becomes "2016_06", and for paper 1 the key sent is
                            // "2016_06_01"; "2016_12" stays, giving "2016_12_01".
                            if (date.contains("_6"))
                                dates = date.replace("_6", "_06");

                            SharedPreferences.Editor edit = share.edit();
                            edit.putBoolean("add", true);
                            edit.commit();
                            // Level 4 is sent as 1 and every other level as 2; with date "2016_12"
                            // and paper "2" the call is add(1, "2016_12_02").
                            if (cet == 4)
                                add(1, dates + paper_num);
                            else
                                add(2, dates + paper_num);
                        }
                        // Sent after startActivity and after the optional upload, on every launch
                        // that gets this far.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    } else {
                        // Mobile data: the prompt appears only when the TIPS file already holds
                        // "tips" as true. When the key is absent or false, the screen opens
                        // without asking.
                        SharedPreferences tips = getSharedPreferences("TIPS", Context.MODE_PRIVATE);
                        if (tips.contains("tips") && tips.getBoolean("tips", true)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("小提示");
                            builder.setMessage("当前无wifi连接，进入将消耗流量！是否继续？");
                            // Not cancelable, so the dialog closes only through its two buttons;
                            // outside touches and the back key are blocked below as well.
                            builder.setCancelable(false);
                            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Choosing to continue stores tips=false, so later non-Wi-Fi
                                    // entries from either button skip the prompt.
                                    SharedPreferences tips = getSharedPreferences("TIPS", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit_tips = tips.edit();
                                    edit_tips.putBoolean("tips", false);
                                    edit_tips.commit();
                                    // Same launch, first-time upload and broadcast sequence as the
                                    // Wi-Fi branch, run only after the user confirms.
                                    ActivityUtils.startActivity(ZhentiActivity.this, ZhentiLianxiActivity.class, bundle);
                                    if (!share.contains("add")) {
                                        if (date.contains("_6"))
                                            dates = date.replace("_6", "_06");
                                        SharedPreferences.Editor edit = share.edit();
                                        edit.putBoolean("add", true);
                                        edit.commit();
                                        if (cet == 4)
                                            add(1, dates + paper_num);
                                        else
                                            add(2, dates + paper_num);
                                    }
                                    LocalBroadcastManager.getInstance(ZhentiActivity.this).sendBroadcast(intent);
                                }
                            });
                            // Cancel only closes the dialog: no screen, upload or broadcast
                            // follows.
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.cancel();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            // Applied after show(); touches outside the dialog are ignored,
                            // matching the non-cancelable builder.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Returning true for the back key consumes it, so back cannot
                                    // dismiss the dialog; other keys pass through.
                                    return keyCode == KeyEvent.KEYCODE_BACK;
                                }
                            });
                        } else {
                            // Prompt disabled or never set: launch directly, as on Wi-Fi.
                            ActivityUtils.startActivity(ZhentiActivity.this, ZhentiLianxiActivity.class, bundle);
                            if (!share.contains("add")) {
                                if (date.contains("_6"))
                                    dates = date.replace("_6", "_06");
                                SharedPreferences.Editor edit = share.edit();
                                edit.putBoolean("add", true);
                                edit.commit();
                                if (cet == 4)
                                    add(1, dates + paper_num);
                                else
                                    add(2, dates + paper_num);
                            }
                            LocalBroadcastManager.getInstance(ZhentiActivity.this).sendBroadcast(intent);
                        }
                    }
                } else {
                    ActivityUtils.showToast(this, "请联网后重试！");
                }
                break;
            // Exam button: same network, prompt, upload and broadcast flow as the practice button,
            // but it opens ZhentiSlecticActivity and adds the zhenti extra.
            case R.id.zhenti_begin_button:
                Bundle bundles = new Bundle();
                bundles.putInt("cet", cet);
                bundles.putString("date", date);
                bundles.putString("paper", paper);
                bundles.putString("tv_content", tv_content);
                bundles.putString("zhenti", zhenti);
                if (ActivityUtils.isNetActive(this)) {
                    if (NetworkConstants.getNetWorkStatus(this) == ConnectivityManager.TYPE_WIFI) {
                        ActivityUtils.startActivity(ZhentiActivity.this, ZhentiSlecticActivity.class, bundles);
                        if (!share.contains("add")) {
                            if (date.contains("_6"))
                                dates = date.replace("_6", "_06");
                            SharedPreferences.Editor edit = share.edit();
                            edit.putBoolean("add", true);
                            edit.commit();
                            if (cet == 4)
                                add(1, dates + paper_num);
                            else
                                add(2, dates + paper_num);
                        }
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    } else {
                        SharedPreferences tips = getSharedPreferences("TIPS", Context.MODE_PRIVATE);
                        // Shares the TIPS flag with the practice button, so confirming in either
                        // place silences the prompt for both.
                        if (tips.contains("tips") && tips.getBoolean("tips", true)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("小提示");
                            builder.setMessage("当前无wifi连接，进入将消耗流量！是否继续？");
                            builder.setCancelable(false);
                            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    SharedPreferences tips = getSharedPreferences("TIPS", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit_tips = tips.edit();
                                    edit_tips.putBoolean("tips", false);
                                    edit_tips.commit();
                                    ActivityUtils.startActivity(ZhentiActivity.this, ZhentiSlecticActivity.class, bundles);
                                    if (!share.contains("add")) {
                                        if (date.contains("_6"))
                                            dates = date.replace("_6", "_06");
                                        SharedPreferences.Editor edit = share.edit();
                                        edit.putBoolean("add", true);
                                        edit.commit();
                                        if (cet == 4)
                                            add(1, dates + paper_num);
                                        else
                                            add(2, dates + paper_num);
                                    }
                                    LocalBroadcastManager.getInstance(ZhentiActivity.this).sendBroadcast(intent);
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.cancel();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    return keyCode == KeyEvent.KEYCODE_BACK;
                                }
                            });
                        } else {
                            ActivityUtils.startActivity(ZhentiActivity.this, ZhentiSlecticActivity.class, bundles);
                            if (!share.contains("add")) {
                                if (date.contains("_6"))
                                    dates = date.replace("_6", "_06");
                                SharedPreferences.Editor edit = share.edit();
                                edit.putBoolean("add", true);
                                edit.commit();
                                if (cet == 4)
                                    add(1, dates + paper_num);
                                else
                                    add(2, dates + paper_num);
                            }
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        }
                    }
                } else {
                    ActivityUtils.showToast(this, "请联网后重试！");
                }
                break;
        }
    }

    /**
     * Uploads one record through WebService mode 3; the parameter cet here is the server code 1 or
     * 2 and shadows the field.
     */
    private void add(int cet, String... id) {
        WebService currentWS = new WebService(3);
        // The callback body is empty, so any data the server returns is discarded.
        currentWS.FreedomLoadTask(new WebService.WebServiceCallback() {
            @Override
            public void dataLoaded(List<String> data) {

            }
        });
        // Issued after the callback has been attached through FreedomLoadTask.
        currentWS.add(cet, id);
    }


}

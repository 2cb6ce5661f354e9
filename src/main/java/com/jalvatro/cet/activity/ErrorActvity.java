/*
 * Lists the user's wrong answers for one CET level, either listening (model 1) or reading, grouped
 * into four categories with a count for each. The level and model arrive as the intent extras
 * "cet" and "model". init runs on every onResume, queries the matching error table through the
 * MyDataBase singleton, counts rows by their type text and hands the four counts to
 * CuoTiListviewAdapter. Tapping a row runs network checks and then opens ListenActvity or
 * ReadActvity with the level and that row's type. The clear button deletes the level's errors and
 * reruns onResume so the counts refresh.
 */
package com.jalvatro.cet.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.adpater.CuoTiListviewAdapter;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.NetworkConstants;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.cuotilayout)
public class ErrorActvity extends BaseActivity {
    private int model; //1听力，其他阅读
    private int cet;
    /**
     * Per-category error counts for the current model; init zeroes them before each count, and the
     * clear button reads their sum.
     */
    private int short_talk, short_news, long_talk, artic;
    /**
     * Only one of the two lists is filled on each run, chosen by model.
     */
    private List<ListenDao> listenDaos;
    private List<ReadDao> readDaos;
    @ViewInject(R.id.listview_zixue_select)
    private ListView listview_tiku;
    @ViewInject(R.id.zixue_title)
    private TextView tiku_title;
    @ViewInject(R.id.switch_button_cuoti)
    private SwitchButton switch_button_cuoti;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityUtils.initTranslucentStatus(this);
        // The switch is restored here, before init attaches its listener, so this setChecked does
        // not write the value back.
        SharedPreferences share = getSharedPreferences("cuoti_button", Context.MODE_PRIVATE);
        if (share.contains("switch")) {
            switch_button_cuoti.setChecked(share.getBoolean("switch", false));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception from init, such as missing extras or a failed query, shows a loading-error
        // toast and closes the screen instead of crashing.
        try {
            init();
        } catch (Exception e) {
            ActivityUtils.showToast(this,"加载错误，请重启");
            finish();
        }
    }

    private void init() {
        // Creates the database singleton if this screen is reached without one; every query below
        // goes through getSingle().
        if (MyDataBase.getSingle() == null)
            MyDataBase.init(this);
        // The counters are reset because init runs on every resume, including after clear();
        // without this, counts would add up across visits.
        short_talk = 0;
        short_news = 0;
        long_talk = 0;
        artic = 0;
        // Extras must be present: a null bundle throws on the next line, and the catch in onResume
        // handles it.
        Bundle bundle = getIntent().getExtras();
        cet = bundle.getInt("cet");
        model = bundle.getInt("model");
        // The listener is set again on every resume and saves each toggle to cuoti_button/switch
        // with a synchronous commit.
        switch_button_cuoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences share = getSharedPreferences("cuoti_button", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = share.edit();
                edit.putBoolean("switch", b);
                edit.commit();
            }
        });
        if (model == 1) {
            tiku_title.setText("听力错题");
            if (MyDataBase.getSingle() != null) {
                // Fetches all listening errors for this level; the level is passed as a string and
                // the other filters are left null.
                listenDaos = (List<ListenDao>) MyDataBase.getSingle().search("error", Integer.toString(cet), null, null, null);
                // Orders the list by ascending id, e.g. ids 7, 2, 5 become 2, 5, 7.
                Collections.sort(listenDaos, new Comparator<ListenDao>() {
                    @Override
                    public int compare(ListenDao listenDao, ListenDao t1) {
                        return listenDao.getId()-t1.getId();
                    }
                });
                if (listenDaos.size() != 0) {
                    // Each row counts toward at most one bucket, matched by exact type text: 短对话
                    // to short_talk, 短新闻 or 选词填空 to short_news, 长对话 or 信息匹配 to long_talk, 短文理解 or
                    // 仔细阅读 to artic; any other type is not counted. Example: types 短对话, 选词填空,
                    // 仔细阅读, 短对话 give short_talk 2, short_news 1, long_talk 0, artic 1.
                    for (int i = 0; i < listenDaos.size(); i++) {
                        if (listenDaos.get(i).getType().toString().equals("短对话")) {
                            short_talk++;
                        } else if (listenDaos.get(i).getType().toString().equals("短新闻") || listenDaos.get(i).getType().toString().equals("选词填空")) {
                            short_news++;
                        } else if (listenDaos.get(i).getType().toString().equals("长对话") || listenDaos.get(i).getType().toString().equals("信息匹配")) {
                            long_talk++;
                        } else if (listenDaos.get(i).getType().toString().equals("短文理解") || listenDaos.get(i).getType().toString().equals("仔细阅读")) {
                            artic++;
                        }
                    }
                }
            }
        } else {
            tiku_title.setText("阅读错题");
            // Reading errors come from the error_read table with the same filters, and the loop
            // below uses the same type-to-bucket mapping as the listening branch.
            readDaos = (List<ReadDao>) MyDataBase.getSingle().search("error_read", Integer.toString(cet), null, null, null);
            Collections.sort(readDaos, new Comparator<ReadDao>() {
                @Override
                public int compare(ReadDao readDao, ReadDao t1) {
                    return readDao.getId()-t1.getId();
                }
            });
            if (readDaos.size() != 0){
                for (int i = 0; i < readDaos.size(); i++) {
                    if (readDaos.get(i).getType().toString().equals("短对话")) {
                        short_talk++;
                    } else if (readDaos.get(i).getType().toString().equals("短新闻") || readDaos.get(i).getType().toString().equals("选词填空")) {
                        short_news++;
                    } else if (readDaos.get(i).getType().toString().equals("长对话") || readDaos.get(i).getType().toString().equals("信息匹配")) {
                        long_talk++;
                    } else if (readDaos.get(i).getType().toString().equals("短文理解") || readDaos.get(i).getType().toString().equals("仔细阅读")) {
                        artic++;
                    }
                }
            }
        }
        // A new adapter is built on each resume from the fresh counts, so the list reflects
        // deletions and newly added errors.
        listview_tiku.setAdapter(new CuoTiListviewAdapter(model, short_talk, short_news, long_talk, artic, this));
        listview_tiku.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's type label becomes the type extra for the next screen, and its count
                // text decides whether there is anything to open.
                TextView textView = (TextView) view.findViewById(R.id.type_item);
                TextView textView1 = (TextView) view.findViewById(R.id.count_item);
                final Bundle bundle = new Bundle();
                bundle.putInt("cet", cet);
                bundle.putString("type", textView.getText().toString());
                bundle.putString("cuoti", "cuoti");
                // Order of checks: with no network, a toast; with a count text of exactly 0题, a
                // no-errors toast; otherwise a non-Wi-Fi connection may first show a data-usage
                // dialog.
                if (ActivityUtils.isNetActive(ErrorActvity.this)) {
                    if (!textView1.getText().toString().equals("0题")) {
                        if (NetworkConstants.getNetWorkStatus(ErrorActvity.this) != ConnectivityManager.TYPE_WIFI) {
                            SharedPreferences tips = getSharedPreferences("TIPS", Context.MODE_PRIVATE);
                            // The dialog appears only when TIPS/tips exists and is true; a missing
                            // key or a false value goes straight to the launch below.
                            if (tips.contains("tips")) {
                                if (tips.getBoolean("tips", true)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ErrorActvity.this);
                                    builder.setTitle("小提示");
                                    builder.setMessage("当前无wifi连接，进入将消耗流量！是否继续？");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Choosing continue turns the tip off, so later taps
                                            // on a non-Wi-Fi network launch directly.
                                            SharedPreferences tips = getSharedPreferences("TIPS", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor edit_tips = tips.edit();
                                            edit_tips.putBoolean("tips", false);
                                            edit_tips.commit();
                                            dialog.cancel();
                                            if (model == 1) {
                                                ActivityUtils.startActivity(ErrorActvity.this, ListenActvity.class, bundle);
                                            } else {
                                                ActivityUtils.startActivity(ErrorActvity.this, ReadActvity.class, bundle);
                                            }
                                        }
                                    });
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                    // Outside touches and the back key are both blocked, so the
                                    // dialog closes only through its two buttons.
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                return true;
                                            } else {
                                                return false;
                                            }
                                        }
                                    });
                                    // Returns so the launch below does not also run; the positive
                                    // button performs the launch instead.
                                    return;
                                }
                            }
                        }
                        // Model 1 opens the listening screen and any other value opens the reading
                        // screen, both with the same bundle.
                        if (model == 1) {
                            ActivityUtils.startActivity(ErrorActvity.this, ListenActvity.class, bundle);
                        } else {
                            ActivityUtils.startActivity(ErrorActvity.this, ReadActvity.class, bundle);
                        }
                    } else {
                        ActivityUtils.showToast(ErrorActvity.this, "没有错题！");
                    }
                } else {
                    ActivityUtils.showToast(ErrorActvity.this, "请联网后重试！");
                }
            }
        });
    }

    @Event(value = {R.id.zixue_image_back, R.id.clear_cuoti}, type = View.OnClickListener.class)
    private void click(View v) {
        switch (v.getId()) {
            case R.id.zixue_image_back:
                finish();
                break;
            case R.id.clear_cuoti:
                // With all four counts at zero there is nothing to clear, so no dialog is shown.
                if (short_news + short_talk + long_talk + artic == 0) {
                    ActivityUtils.showToast(this, "没有错题！");
                    break;
                }
                // The negative button only closes the dialog; only the positive button clears.
                new AlertDialog.Builder(this).setTitle("小提示").setMessage("确认清空所有错题?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clear();
                    }
                }).show();
                break;
        }
    }

    private void clear() {
        // Deletes from error or error_read depending on model, filtered by the level as a string
        // and 0. Without a database singleton, nothing is deleted and the list is not refreshed.
        if (MyDataBase.getSingle() != null) {
            if (model == 1) {
                MyDataBase.getSingle().delete_error("error", Integer.toString(cet), 0);
            } else {
                MyDataBase.getSingle().delete_error("error_read", Integer.toString(cet), 0);
            }
            // Reruns onResume so init recounts from the emptied table and rebuilds the adapter.
            onResume();
        }
    }
}

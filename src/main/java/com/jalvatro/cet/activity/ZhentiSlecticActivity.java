/*
 * Runs a timed mock exam for one past paper. It reads the level, period and paper from the
 * launching Intent, starts a background countdown, greys out sections the paper lacks, and calls
 * delete_error for each listening and reading item of that paper. Each section button stops the
 * countdown and starts a section screen for a result, handing over the current minutes and seconds
 * in one shared Bundle. onActivityResult takes the returned time back, restarts the countdown,
 * marks sections done, records translation and writing scores, or opens a submit dialog. Every
 * submit path adds the time and scores to the Bundle, starts ZhentiOverActvity and finishes.
 */
package com.jalvatro.cet.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.ZhentiBottomPopupOptionShezhi;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 真题模考
 */
@ContentView(R.layout.zhenti_content)
public class ZhentiSlecticActivity extends BaseActivity {
    @ViewInject(R.id.jishi)
    private TextView jishi;
    /**
     * Shows the remaining time as minutes, a colon and two-digit seconds, written only from the
     * UI-thread part of the countdown.
     */
    @ViewInject(R.id.jishi_text)
    private TextView jishi_text;
    /**
     * Status labels tv_001 to tv_006 follow request codes 1 to 6; tv_007 is translation and tv_008
     * is writing. They read "无" for a missing section and "完成" once done, and the click handlers
     * test that text.
     */
    @ViewInject(R.id.tv_001)
    private TextView tv_001;
    @ViewInject(R.id.tv_002)
    private TextView tv_002;
    @ViewInject(R.id.tv_003)
    private TextView tv_003;
    @ViewInject(R.id.tv_004)
    private TextView tv_004;
    @ViewInject(R.id.tv_005)
    private TextView tv_005;
    @ViewInject(R.id.tv_006)
    private TextView tv_006;
    @ViewInject(R.id.tv_007)
    private TextView tv_007;
    @ViewInject(R.id.tv_008)
    private TextView tv_008;
    /**
     * Section type labels; their text goes to the section screens as the "type" extra. init may
     * relabel tv_01.
     */
    @ViewInject(R.id.tv_01)
    private TextView tv_01;
    @ViewInject(R.id.tv_02)
    private TextView tv_02;
    @ViewInject(R.id.tv_03)
    private TextView tv_03;
    @ViewInject(R.id.tv_04)
    private TextView tv_04;
    @ViewInject(R.id.tv_05)
    private TextView tv_05;
    @ViewInject(R.id.tv_06)
    private TextView tv_06;
    /**
     * With miao at 60 the first tick only lowers miao, so the display starts at 119:59 and a fresh
     * exam lasts 120 minutes.
     */
    private int min = 119;
    private int miao = 60;
    private String date; //所选试卷期数
    private String paper; //试卷信息
    private String tv_content;//标题(例如:2017年12月四级第一套)
    /**
     * Exam level from the "cet" extra, 4 when absent; it is also passed as a string to the
     * database calls.
     */
    private int cet;
    /**
     * One Bundle is reused for every launch, so keys such as "type", "min" and "miao" are
     * overwritten in place and carry into the final submit.
     */
    private Bundle bundle;
    /**
     * Translation and writing scores stay 0 unless a self-rating result sets them to 85, 70 or 55.
     */
    private int fanyi = 0;
    private int xiezuo = 0;
    /**
     * Keeps the countdown loop running; cleared when a section opens, on timeout and in onDestroy.
     */
    private boolean jishis = true;
    /** The countdown thread now running; an older one still asleep ends at its next check. */
    private volatile Thread jishiThread;
    private String zhenti;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first, because init writes to the injected TextViews.
        x.view().inject(this);
        // Any exception in init, such as a NullPointerException from a missing "date" extra, shows
        // a toast and closes the screen.
        try {
            init();
        } catch (Exception e) {
            ActivityUtils.showToast(ZhentiSlecticActivity.this, "加载错误，请重启");
            finish();
        }
    }

    private void init() {
        ActivityUtils.initTranslucentStatus(this);
        cet = getIntent().getIntExtra("cet", 4);
        date = getIntent().getStringExtra("date");
        paper = getIntent().getStringExtra("paper");
        tv_content = getIntent().getStringExtra("tv_content");
        zhenti = getIntent().getStringExtra("zhenti");
        // The countdown starts before the labels are set and the database work runs, so it already
        // ticks while init finishes on the UI thread.
        jishi();
        // Level-4 papers from 2016 call the first listening section short news; its absence toast
        // in short_news also depends on the date.
        if (date.contains("2016") && cet == 4) {
            tv_01.setText("短新闻");
        }
        // For "2016_12" papers the long-conversation and passage sections are shown as "无", which
        // makes long_talk and articel show a toast instead of opening.
        if (date.contains("2016_12")) {
            tv_002.setText("无");
            tv_002.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
            tv_003.setText("无");
            tv_003.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
        }
        // The first listening section stays available only for "2016_6" papers; every other date
        // marks it "无".
        if (!date.contains("2016_6")) {
            tv_001.setText("无");
            tv_001.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
        }
        // search returns an untyped result that is cast by table name; a null result skips the
        // matching loop.
        List<ListenDao> listenDaos = (List<ListenDao>) MyDataBase.getSingle().search("tingli", Integer.toString(cet), date, paper, null);
        List<ReadDao> readDaos = (List<ReadDao>) MyDataBase.getSingle().search("yuedu", Integer.toString(cet), date, paper, null);
        if (listenDaos != null) {
            for (int k = 0; k < listenDaos.size(); k++) {
                dataBase_tingli(listenDaos.get(k).getId());
            }
        }
        if (readDaos != null) {
            for (int j = 0; j < readDaos.size(); j++) {
                dataBase_yuedu(readDaos.get(j).getId());
            }
        }
        // The Bundle is built only after the database work, so an exception before this point
        // never leaves a half-filled Bundle in use.
        bundle = new Bundle();
        bundle.putInt("cet", cet);
        bundle.putString("date", date);
        bundle.putString("paper", paper);
        bundle.putString("tv_content", tv_content);
    }

    @Event(type = View.OnClickListener.class,
            value = {
                    R.id.image_back,
                    R.id.short_news,
                    R.id.long_talk,
                    R.id.articel,
                    R.id.xuanci,
                    R.id.pipei,
                    R.id.zixiyuedu,
                    R.id.fanyi,
                    R.id.xiezuo,
                    R.id.zhenti_jiaojuan,
                    R.id.zhneni_shezhi
            })
    private void click(View view) {
        // Each case maps to a handler; the section handlers use request codes 1 to 8, which
        // onActivityResult reads back.
        switch (view.getId()) {
            case R.id.image_back:
                tuichu();
                break;
            case R.id.short_news:
                short_news();
                break;
            case R.id.long_talk:
                long_talk();
                break;
            case R.id.articel:
                articel();
                break;
            case R.id.xuanci:
                xuanci();
                break;
            case R.id.pipei:
                pipei();
                break;
            case R.id.zixiyuedu:
                zixiyuedu();
                break;
            case R.id.fanyi:
                fanyi();
                break;
            case R.id.xiezuo:
                xiezuo();
                break;
            case R.id.zhenti_jiaojuan:
                jiaojuan();
                break;
            case R.id.zhneni_shezhi:
                shezhi();
                break;
        }
    }

    /**
     * Confirms leaving, shared by the back arrow and the hardware back key. Leaving always goes
     * through the submit path; there is no exit without submitting.
     */
    private void tuichu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ZhentiSlecticActivity.this);
        builder.setTitle("小提示");
        builder.setMessage("是否交卷？");
        builder.setCancelable(false);
        // Confirming stores zhenti, the current time and both scores in the shared Bundle, opens
        // ZhentiOverActvity and finishes, which in onDestroy stops the countdown.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                bundle.putString("zhenti", zhenti);
                bundle.putInt("min", min);
                bundle.putInt("miao", miao);
                bundle.putInt("fanyi", fanyi);
                bundle.putInt("xiezuo", xiezuo);
                ActivityUtils.startActivity(ZhentiSlecticActivity.this, ZhentiOverActvity.class, bundle);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        // Returning true for the back key consumes it, so along with setCancelable(false) and no
        // outside-touch dismissal, only the two buttons close the dialog.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The meaning of the constructor argument 1 is not shown here.
     */
    private void shezhi() {
        ZhentiBottomPopupOptionShezhi bottomPopupOptionShezhi = new ZhentiBottomPopupOptionShezhi(1, this);
        bottomPopupOptionShezhi.showPopupWindow();
    }

    /**
     * Asks before submitting. Here the "确定" action is on the negative button and "取消" on the
     * positive one, the reverse of tuichu and jiaojuan2.
     */
    private void jiaojuan() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ZhentiSlecticActivity.this);
        builder.setTitle("小提示");
        builder.setMessage("确认交卷？");
        builder.setCancelable(false);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                bundle.putString("zhenti", zhenti);
                bundle.putInt("min", min);
                bundle.putInt("miao", miao);
                bundle.putInt("fanyi", fanyi);
                bundle.putInt("xiezuo", xiezuo);
                ActivityUtils.startActivity(ZhentiSlecticActivity.this, ZhentiOverActvity.class, bundle);
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Offers only "确定". Because the dialog cannot be cancelled and back is consumed, submitting is
     * the only way out; it is used on timeout and for result codes 3 and 12.
     */
    private void jiaojuan2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ZhentiSlecticActivity.this);
        builder.setTitle("小提示");
        builder.setMessage("确认交卷？");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                bundle.putString("zhenti", zhenti);
                bundle.putInt("min", min);
                bundle.putInt("miao", miao);
                bundle.putInt("fanyi", fanyi);
                bundle.putInt("xiezuo", xiezuo);
                ActivityUtils.startActivity(ZhentiSlecticActivity.this, ZhentiOverActvity.class, bundle);
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * For one listening item id, calls delete_error on "zuocuo_mokao" and "zuodui_mokao" with the
     * current level. init calls it once for each listening row of the paper.
     */
    private void dataBase_tingli(int id) {
        MyDataBase.getSingle().delete_error("zuocuo_mokao", Integer.toString(cet), id);
        MyDataBase.getSingle().delete_error("zuodui_mokao", Integer.toString(cet), id);
    }

    /**
     * Same as dataBase_tingli but for a reading item id, on the two "read" variants.
     */
    private void dataBase_yuedu(int id) {
        MyDataBase.getSingle().delete_error("zuocuo_read_mokao", Integer.toString(cet), id);
        MyDataBase.getSingle().delete_error("zuodui_read_mokao", Integer.toString(cet), id);
    }

    /**
     * Writing screen, request code 8. It sends no "type" of its own, so any value an earlier
     * section stored stays in the shared Bundle.
     */
    private void xiezuo() {
        bundle.putInt("min", min);
        bundle.putInt("miao", miao);
        // The countdown stops while the child screen runs; the child gets min and miao and sends
        // back the time to resume from.
        jishis = false;
        ActivityUtils.startActivityForResult(ZhentiSlecticActivity.this, ZhentiWriteActvity.class, bundle, 8);
    }

    /**
     * Translation screen, request code 7, with the same timer handoff as xiezuo.
     */
    private void fanyi() {
        bundle.putInt("min", min);
        bundle.putInt("miao", miao);
        jishis = false;
        ActivityUtils.startActivityForResult(ZhentiSlecticActivity.this, ZhentiFanyiActvity.class, bundle, 7);
    }

    /**
     * Reading section with request code 6; zixiyuedu, pipei and xuanci differ only in the type
     * label sent and the request code (6, 5, 4).
     */
    private void zixiyuedu() {
        bundle.putString("type", tv_06.getText().toString());
        bundle.putInt("min", min);
        bundle.putInt("miao", miao);
        jishis = false;
        ActivityUtils.startActivityForResult(ZhentiSlecticActivity.this, ZhentiReadActvity.class, bundle, 6);
    }

    private void pipei() {
        bundle.putString("type", tv_05.getText().toString());
        bundle.putInt("min", min);
        bundle.putInt("miao", miao);
        jishis = false;
        ActivityUtils.startActivityForResult(ZhentiSlecticActivity.this, ZhentiReadActvity.class, bundle, 5);
    }

    private void xuanci() {
        bundle.putString("type", tv_04.getText().toString());
        bundle.putInt("min", min);
        bundle.putInt("miao", miao);
        jishis = false;
        ActivityUtils.startActivityForResult(ZhentiSlecticActivity.this, ZhentiReadActvity.class, bundle, 4);
    }

    /**
     * Opens listening request 3 only if init did not mark the section "无"; otherwise the timer
     * keeps running and only a toast appears.
     */
    private void articel() {
        if (tv_003.getText().toString().equals("无")) {
            ActivityUtils.showToast(ZhentiSlecticActivity.this, "此套试卷暂无短文理解听力！");
        } else {
            bundle.putString("type", tv_03.getText().toString());
            bundle.putInt("min", min);
            bundle.putInt("miao", miao);
            jishis = false;
            ActivityUtils.startActivityForResult(ZhentiSlecticActivity.this, ZhentiListenActvity.class, bundle, 3);
        }
    }

    /**
     * Long-conversation listening, request code 2, gated on tv_002 the same way.
     */
    private void long_talk() {
        if (tv_002.getText().toString().equals("无")) {
            ActivityUtils.showToast(ZhentiSlecticActivity.this, "此套试卷暂无长对话听力！");
        } else {
            bundle.putString("type", tv_02.getText().toString());
            bundle.putInt("min", min);
            bundle.putInt("miao", miao);
            jishis = false;
            ActivityUtils.startActivityForResult(ZhentiSlecticActivity.this, ZhentiListenActvity.class, bundle, 2);
        }
    }

    /**
     * Request code 1. When unavailable, the toast wording depends on the date: 2016 papers say
     * short news, others say short conversation.
     */
    private void short_news() {
        if (tv_001.getText().toString().equals("无")) {
            if (date.contains("2016")) {
                ActivityUtils.showToast(ZhentiSlecticActivity.this, "此套试卷暂无短新闻听力！");
            } else {
                ActivityUtils.showToast(ZhentiSlecticActivity.this, "此套试卷暂无短对话听力！");
            }
        } else {
            bundle.putString("type", tv_01.getText().toString());
            bundle.putInt("min", min);
            bundle.putInt("miao", miao);
            jishis = false;
            ActivityUtils.startActivityForResult(ZhentiSlecticActivity.this, ZhentiListenActvity.class, bundle, 1);
        }
    }

    /**
     * Starts a new countdown thread and stores it in jishiThread. Each loop decrements the time,
     * posts a display update to the UI thread, then sleeps one second.
     */
    private void jishi() {
        jishiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A thread stops when jishis is cleared or when a later jishi() call has replaced
                // jishiThread, so after onActivityResult restarts the timer the older thread exits
                // at its next check and only one thread keeps counting.
                while (jishis && jishiThread == Thread.currentThread()) {
                    // When seconds hit zero they wrap to 59 and a minute is taken off. For example
                    // 5:00 becomes 4:59, while 5:01 becomes 5:00.
                    if (miao == 0) {
                        miao = 59;
                        min--;
                    } else {
                        miao--;
                    }
                    ZhentiSlecticActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Single-digit seconds get a leading zero: min 4 and miao 7 show as
                            // "4:07", while miao 42 shows as "4:42".
                            if (String.valueOf(miao).length() == 1) {
                                jishi_text.setText(min + ":0" + miao);
                            } else {
                                jishi_text.setText(min + ":" + miao);
                            }
                            // At 0:00 the countdown stops and the only-confirm dialog forces
                            // submission.
                            if (min == 0 && miao == 0) {
                                jishis = false;
                                jiaojuan2();
                            }
                        }
                    });
                    try {
                        // An interrupt is only logged; the loop keeps going and checks its
                        // condition again.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        jishiThread.start();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag lets the countdown thread leave its loop after its current sleep, up
        // to about one second later.
        jishis = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent leaves jishis false, so the countdown stays stopped. Otherwise
        // the returned time replaces the local one and a new timer thread starts in place of the
        // old one.
        if (data != null) {
            // Missing extras fall back to 119 and 60, the same values as a fresh start.
            min = data.getIntExtra("min", 119);
            miao = data.getIntExtra("miao", 60);
            jishis = true;
            jishi();
            // Result codes 10, 11 and 12 mark the section of request codes 1 to 6 as done. For
            // example, request 4 with result 11 marks tv_004 and then, in the next chain, opens
            // jiaojuan.
            if (requestCode == 1 && (resultCode == 10 || resultCode == 11 || resultCode == 12)) {
                tv_001.setText("完成");
                tv_001.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else if (requestCode == 2 && (resultCode == 10 || resultCode == 11 || resultCode == 12)) {
                tv_002.setText("完成");
                tv_002.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else if (requestCode == 3 && (resultCode == 10 || resultCode == 11 || resultCode == 12)) {
                tv_003.setText("完成");
                tv_003.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else if (requestCode == 4 && (resultCode == 10 || resultCode == 11 || resultCode == 12)) {
                tv_004.setText("完成");
                tv_004.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else if (requestCode == 5 && (resultCode == 10 || resultCode == 11 || resultCode == 12)) {
                tv_005.setText("完成");
                tv_005.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else if (requestCode == 6 && (resultCode == 10 || resultCode == 11 || resultCode == 12)) {
                tv_006.setText("完成");
                tv_006.setTextColor(ContextCompat.getColor(this, R.color.green));
            }
            // This chain reads only the result code: 1 just resumes, 2 or 11 asks to submit, 3 or
            // 12 forces the submit dialog, and 4 to 9 record a self-rated score.
            if (resultCode == 1) {
            } else if (resultCode == 2 || resultCode == 11) {
                jiaojuan();
            } else if (resultCode == 3 || resultCode == 12) {
                jiaojuan2();
            } else if (resultCode == 4) {
                // Writing self-ratings: result 4, 5 and 6 set xiezuo to 85, 70 and 55 and mark
                // tv_008 done.
                xiezuo = 85;
                ActivityUtils.showToast(ZhentiSlecticActivity.this, "你选择很easy,得到85分！");
                tv_008.setText("完成");
                tv_008.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else if (resultCode == 5) {
                xiezuo = 70;
                ActivityUtils.showToast(ZhentiSlecticActivity.this, "你选择一般一般,得到70分！");
                tv_008.setText("完成");
                tv_008.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else if (resultCode == 6) {
                xiezuo = 55;
                ActivityUtils.showToast(ZhentiSlecticActivity.this, "你选择有难度,得到55分！");
                tv_008.setText("完成");
                tv_008.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else if (resultCode == 7) {
                // Translation self-ratings: result 7, 8 and 9 set fanyi to 85, 70 and 55 and mark
                // tv_007 done.
                fanyi = 85;
                ActivityUtils.showToast(ZhentiSlecticActivity.this, "你选择很easy,得到85分！");
                tv_007.setText("完成");
                tv_007.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else if (resultCode == 8) {
                fanyi = 70;
                ActivityUtils.showToast(ZhentiSlecticActivity.this, "你选择一般一般,得到70分！");
                tv_007.setText("完成");
                tv_007.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else if (resultCode == 9) {
                fanyi = 55;
                ActivityUtils.showToast(ZhentiSlecticActivity.this, "你选择有难度,得到55分！");
                tv_007.setText("完成");
                tv_007.setTextColor(ContextCompat.getColor(this, R.color.green));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back action is skipped, so leaving the exam always goes through the submit
        // confirmation.
        tuichu();
    }
}

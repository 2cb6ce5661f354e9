/*
 * Runs a listening-practice screen. init chooses a set of ListenDao rows from MyDataBase according
 * to the launch extras, sorts them by id, shows one ListenseContentFragment per row in a
 * ViewPager, and asks ListenPlayService to play the first row's audio. Paging, the seek bar, the
 * bottom buttons and a local "listenActivity" broadcast then keep the header texts, the shoucang
 * button and the audio in step with the current page; new audio is requested only when a page's
 * relate_num differs from the one playing. Progress comes back through the static GetReceiver,
 * which writes into static views that init publishes and onDestroy releases. Removing an item
 * rebuilds listenDaos, the id array and every fragment, and the screen finishes when the last item
 * goes.
 */
package com.jalvatro.cet.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.jalvatro.cet.fragment.ListenseContentFragment;
import com.jalvatro.cet.service.ListenPlayService;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.BottomPopupOptionCet;
import com.jalvatro.cet.tools.BottomPopupOptionShezhi;
import com.jalvatro.cet.tools.NetworkConstants;
import com.jalvatro.cet.tools.ZhentiBottomPopupOptionShezhi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.listenlayout)
public class ListenActvity extends BaseActivity {

    @ViewInject(R.id.question_title)
    private TextView question_title;

    /**
     * Registered in init for the "music" action and unregistered in onDestroy; the seek bar's
     * "music" broadcast is delivered to it.
     */
    private ListenPlayService.MyReceiver myReceiver;
    /**
     * Static so the static GetReceiver can reach it; set in init and cleared in onDestroy only
     * while it still points at this activity's own view.
     */
    private static SeekBar seekBar;
    private static TextView listen_time;
    /**
     * Last playback position in milliseconds written by GetReceiver; -1 when a broadcast carried
     * none.
     */
    private static int position;
    /**
     * Local receiver for the "listenActivity" action, created at the end of init and kept so
     * onDestroy can unregister it.
     */
    private BroadcastReceiver br;

    //音频播放
    private static int max;
    @ViewInject(R.id.listen_play_pause)
    private ImageView listen_play_pause;        //播放暂停按钮
    @ViewInject(R.id.listen_title_tv)
    private TextView listen_title_tv;           //类型
    @ViewInject(R.id.listen_datika_text)
    private TextView listen_datika_text;        //进度条
    @ViewInject(R.id.listen_shoucang_image)
    private ImageView listen_shoucang_image;    //收藏图片
    @ViewInject(R.id.listen_shoucang_text)
    private TextView listen_shoucang_text;      //收藏文字
    @ViewInject(R.id.listen_jiexi_text)
    private TextView listen_jiexi_text;         //解析文字
    @ViewInject(R.id.listen_shezhi_text)
    private TextView listen_shezhi_text;        //设置文字
    @ViewInject(R.id.listen_title_num)
    private TextView listen_title_num;          //进度文字

    /**
     * Holds the relate_num of the row whose audio was last requested; page changes and removals
     * compare against it to decide whether playback must restart.
     */
    private String listen_content;              //先比较内容
    @ViewInject(R.id.listen_viewpager)
    private ViewPager viewPager;                //轮滑页
    /**
     * One fragment per row of listenDaos, in the same order; built by the Myadapter constructor,
     * so it stays null until init creates the adapter, and it is refilled whole after every
     * removal.
     */
    private List<Fragment> list;
    private Myadapter myadapter;
    /**
     * Rows shown, sorted by ascending id in init; index i here is page i of the pager.
     */
    private List<ListenDao> listenDaos;
    private List<ErrorDao> errorDaos;            //已错题数据集
    private List<ShoucangDao> shoucangDaos;      //已收藏数据集
    private List<ErrorDao> zuocuoDaos;           //按照左下角题号顺序排列数据集
    /**
     * Companion of zuocuoDaos, read from the zuodui table, or zuodui_mokao when zhenti is set;
     * both lists are reloaded after every "listenActivity" broadcast and handed to the fragments
     * and to BottomPopupOptionCet.
     */
    private List<ShoucangDao> zuoduiDaos;
    /**
     * When both date and paper are present, init queries the tingli table for that paper, ahead of
     * every other mode.
     */
    private String date;
    private String paper;
    private int cet;
    /**
     * This initial value is replaced in init by the "type" extra; the cuoti and shoucang branches
     * call equals on it.
     */
    private String type = "长对话";                    //分类
    /**
     * Read from the zixue extra with default 0: 0 picks BottomPopupOptionShezhi in click, any
     * other value picks ZhentiBottomPopupOptionShezhi, and 2 also clears the jiexi preference in
     * onDestroy.
     */
    private int zixue;


    //分享数据
    private String zhenti;
    /**
     * shoucang and cuoti each select a mode when present. init checks cuoti first, after the date
     * and paper case. In either mode the shoucang button removes the current item instead of
     * toggling it.
     */
    private String shoucang;
    private String cuoti;
    /**
     * Read from the "switch" key of cuoti_button on each broadcast with isTrue in cuoti mode; it
     * keeps its last value when the key is absent.
     */
    private boolean yichu;                      //答对之后是否要移除错题
    /**
     * Rebuilt after each removal so it stays parallel to listenDaos; for example, sorted ids 7, 9,
     * 12 give {7, 9, 12}, which is what BottomPopupOptionCet receives.
     */
    private int[] id;                           //存放当前试卷的题目顺序
    /**
     * Launch extra "model". A value of 5 selects a random audio in init and makes onPageSelected
     * count the page text against listenDaos.
     */
    private int model;
    /**
     * Service request built in init with type 1. Its "url" extra is overwritten whenever the audio
     * changes, and savaIntent refers to this same object.
     */
    private Intent intent;
    private String tv_content;
    /**
     * Intent that startTimer sends to the service. It is assigned only from intent, so both names
     * refer to one Intent.
     */
    private Intent savaIntent;
    /**
     * Flag passed to dataBase_save and dataBase_error, where true adds and false deletes. It is
     * set only in the shoucang click, and the broadcast removal path passes whatever value it
     * currently holds.
     */
    private boolean isShoucang;

    @ViewInject(R.id.all)
    private RelativeLayout all;
    @ViewInject(R.id.all2)
    private LinearLayout all2;
    @ViewInject(R.id.all3)
    private LinearLayout all3;
    /**
     * True after the user paused with the button. The next click sends type 3 and clears it, and
     * onResume resumes only while it is false.
     */
    private boolean play_pause;
    /**
     * Night-mode flag from the yejian key of shezhi_button, re-read when a broadcast carries
     * position -2.
     */
    private boolean yejian;
    private BottomPopupOptionCet bottomPopupOptionCet;
    /**
     * 1-based page index, updated on each click in click() and handed to BottomPopupOptionCet,
     * including from the last-page dialog.
     */
    private int current;
    private Timer timer;
    /**
     * Last value from onPageScrollStateChanged, compared with SCROLL_STATE_DRAGGING in
     * onPageScrolled.
     */
    private float scrollState;

    /**
     * Set when the last-page dialog opens, so later onPageScrolled calls do not stack another
     * dialog; cleared by page selection and by the dialog's second button.
     */
    private boolean isShowDiaog;
    private boolean isPause;                //判断是否是暂停，主要为了播放暂停设置数据

    @ViewInject(R.id.cet_main)
    private LinearLayout cet_main;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields before init reads them.
        x.view().inject(this);
        // Any exception in init ends with a toast and finish, so a failed query or cast closes the
        // screen instead of crashing it.
        try {
            init();
        } catch (Exception e) {
            ActivityUtils.showToast(this, "加载错误，请重启");
            finish();
        }
    }

    private void init() {
        // MyDataBase is reached through getSingle(); it is created here if nothing has initialized
        // it yet, since every query below depends on it.
        ActivityUtils.initTranslucentStatus(this);
        if (MyDataBase.getSingle() == null) {
            MyDataBase.init(this);
        }
        // Looked up directly rather than injected, because these fields are static and shared with
        // GetReceiver.
        seekBar = findViewById(R.id.seekBar);
        listen_time = findViewById(R.id.listen_time);
        // The seek bar broadcasts on the same "music" action, so this registration comes before
        // the user can drag it.
        IntentFilter filter = new IntentFilter("music");
        myReceiver = new ListenPlayService.MyReceiver();
        registerReceiver(myReceiver, filter);

        // cet defaults to 4 and is turned into a string for every table query. zixue defaults to
        // 0, model to 0, and the string extras to null.
        Bundle bundle = getIntent().getExtras();
        //分享数据
        cet = bundle.getInt("cet", 4);
        zixue = bundle.getInt("zixue", 0);
        model = bundle.getInt("model");
        type = bundle.getString("type");
        date = bundle.getString("date");
        paper = bundle.getString("paper");
        cuoti = bundle.getString("cuoti");
        shoucang = bundle.getString("shoucang");
        zhenti = bundle.getString("zhenti");
        tv_content = bundle.getString("tv_content");

        // The contains check keeps yejian false when the key was never written.
        SharedPreferences share = getSharedPreferences("shezhi_button", Activity.MODE_PRIVATE);
        if (share.contains("yejian")) {
            yejian = share.getBoolean("yejian", false);
        }
        if (all == null || question_title == null || listen_time == null) {
            ActivityUtils.showToast(this, "加载错误，请重启");
            finish();
        }
        // The receiver applies the same two colour sets again when position -2 arrives, so the two
        // blocks have to change together.
        if (yejian) {
            all.setBackgroundResource(R.color.gray_dark);
            all2.setBackgroundResource(R.color.gray_dark);
            all3.setBackgroundResource(R.color.gray_dark);
            question_title.setTextColor(ContextCompat.getColor(this, R.color.gray));
            listen_time.setTextColor(ContextCompat.getColor(this, R.color.gray));
            listen_datika_text.setTextColor(ContextCompat.getColor(this, R.color.gray));
            listen_shoucang_text.setTextColor(ContextCompat.getColor(this, R.color.gray));
            listen_jiexi_text.setTextColor(ContextCompat.getColor(this, R.color.gray));
            listen_shezhi_text.setTextColor(ContextCompat.getColor(this, R.color.gray));
        } else {
            all.setBackgroundResource(R.color.blue);
            all2.setBackgroundResource(R.color.white);
            all3.setBackgroundResource(R.color.colorGray2);
            question_title.setTextColor(ContextCompat.getColor(this, R.color.blue));
            listen_time.setTextColor(ContextCompat.getColor(this, R.color.black));
            listen_datika_text.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
            listen_shoucang_text.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
            listen_jiexi_text.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
            listen_shezhi_text.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
        }

        //获取听力数据
        if (date != null && paper != null) {
            // Exam mode: rows from the tingli table matching cet, date, paper and type.
            listenDaos = (List<ListenDao>) MyDataBase.getSingle().search("tingli", Integer.toString(cet), date, paper, type);
        } else if (cuoti != null) {
            // The button label becomes something other than 收藏, so a click in click() goes to the
            // removal branch instead of adding.
            listen_shoucang_image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exam_del));
            listen_shoucang_text.setText("移除");
            // All error rows of this cet. Type 全部错题 keeps them all; any other type keeps only rows
            // whose getType equals it, so type 长对话 keeps only those rows.
            List<ListenDao> listenDao = (List<ListenDao>) MyDataBase.getSingle().search("error", Integer.toString(cet), null, null, null);
            listenDaos = new ArrayList<>();
            if (listenDao == null || listenDao.size() == 0) {
                ActivityUtils.showToast(this, "加载错误，请重启");
                finish();
            }
            if (type.equals("全部错题")) {
                listenDaos = listenDao;
            } else {
                for (int i = 0; i < listenDao.size(); i++) {
                    if (listenDao.get(i).getType().equals(type)) {
                        listenDaos.add(listenDao.get(i));
                    }
                }
            }
        } else if (shoucang != null) {
            listen_shoucang_image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exam_del));
            listen_shoucang_text.setText("移除");
            // Same filtering as the cuoti branch, over the shoucang table, with 全部收藏 meaning no
            // filter.
            List<ListenDao> listenDao = (List<ListenDao>) MyDataBase.getSingle().search("shoucang", Integer.toString(cet), null, null, null);
            listenDaos = new ArrayList<>();
            if (listenDao == null || listenDao.size() == 0) {
                ActivityUtils.showToast(this, "加载错误，请重启");
                finish();
            }
            if (type.equals("全部收藏")) {
                listenDaos = listenDao;
            } else {
                for (int i = 0; i < listenDao.size(); i++) {
                    if (listenDao.get(i).getType().equals(type)) {
                        listenDaos.add(listenDao.get(i));
                    }
                }
            }
        } else if (model == 5) {
            if (MyDataBase.getSingle() != null) {
                // Random mode: loads every tingli row of this cet, ignoring type.
                List<ListenDao> listenDao = (List<ListenDao>) MyDataBase.getSingle().search("tingli", Integer.toString(cet), null, null, null);
                listenDaos = new ArrayList<>();
                Random random = new Random();
                if (listenDao == null) {
                    ActivityUtils.showToast(this, "加载错误，请重启");
                    finish();
                }
                if (listenDao.size() < 1) {
                    ActivityUtils.showToast(this, "加载错误，请重启");
                    finish();
                }
                // 随机选一段音频，取出该音频下的全部题目
                int result = random.nextInt(listenDao.size());
                // Every row sharing the chosen row's audio is kept. For example, with 30 rows and
                // nextInt returning 7, all rows whose audio equals row 7's are kept, row 7
                // included.
                String audio = listenDao.get(result).getAudio();
                for (int i = 0; i < listenDao.size(); i++) {
                    if (audio.equals(listenDao.get(i).getAudio())) {
                        listenDaos.add(listenDao.get(i));
                    }
                }

            } else {
                ActivityUtils.showToast(this, "加载错误，请重启");
                finish();
            }
        } else {
            if (MyDataBase.getSingle() != null) {
                // Default mode: all tingli rows of this cet for the given type, with no date or
                // paper filter.
                listenDaos = (List<ListenDao>) MyDataBase.getSingle().search("tingli", Integer.toString(cet), null, null, type);
            }
        }

        if (listenDaos != null) {
            if (listenDaos.size() == 0) {
                ActivityUtils.showToast(this, "加载错误，请重启");
                finish();
            }
        } else {
            ActivityUtils.showToast(this, "加载错误，请重启");
            finish();
        }

        //错题、收藏数据集
        errorDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("error", Integer.toString(cet));
        // Membership lists for the two tables; dataBase_save and dataBase_error check against them
        // before writing, and the page code uses shoucangDaos to colour the button.
        shoucangDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("shoucang", Integer.toString(cet));

        //错题数据集（位置顺序排列）
        if (zhenti != null) {
            //模考功能
            zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_mokao", Integer.toString(cet));
            zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_mokao", Integer.toString(cet));
        } else {
            // Outside mock-exam mode the plain zuocuo and zuodui tables are used; the receiver
            // repeats this same choice after every broadcast.
            zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo", Integer.toString(cet));
            zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui", Integer.toString(cet));
        }

        // startTimer sends type 1 together with the url extra to the service; later audio changes
        // reuse this Intent and replace only url.
        intent = new Intent(ListenActvity.this, ListenPlayService.class);
        intent.putExtra("type", 1);
        if (listenDaos != null) {
            if (listenDaos.size() == 0) {
                ActivityUtils.showToast(this, "加载错误，请重启");
                finish();
            }
            // Sorting by ascending id fixes page order. For example, ids 12, 7, 9 become 7, 9, 12,
            // so page 0 is id 7, and the header, audio and listen_content below all come from that
            // row.
            Collections.sort(listenDaos, (listenDao, t1) -> listenDao.getId() - t1.getId());
            id = new int[listenDaos.size()];
            for (int i = 0; i < listenDaos.size(); i++) {
                id[i] = listenDaos.get(i).getId();
            }
            listen_title_tv.setText(listenDaos.get(0).getType());
            listen_datika_text.setText("1/" + listenDaos.size());
            question_title.setText(listenDaos.get(0).getListtitle());
            intent.putExtra("url", listenDaos.get(0).getAudio());
            listen_content = listenDaos.get(0).getRelate_num();
            listen_title_num.setText("1/" + listenDaos.size());
        } else {
            ActivityUtils.showToast(this, "加载错误，请重启");
            finish();
        }
        savaIntent = intent;
        // Requests the first row's audio right away, unless the network check in startTimer fails.
        startTimer(500);
        listen_play_pause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.video_pause));
        FragmentManager fm = getSupportFragmentManager();
        // Creating the adapter also builds list, so code that reads list works only from here on.
        myadapter = new Myadapter(fm);
        viewPager.setAdapter(myadapter);
        // Keeps at most one page on each side of the current one attached.
        viewPager.setOffscreenPageLimit(1);

        // Only in plain modes does the button reflect whether the first row is in shoucangDaos; a
        // row matches on both id and cet.
        if (cuoti == null && shoucang == null) {
            for (int i = 0; i < shoucangDaos.size(); i++) {
                if (shoucangDaos.get(i).getId() == listenDaos.get(0).getId() && shoucangDaos.get(i).getCet().equals(listenDaos.get(0).getCet())) {
                    listen_shoucang_image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exam_fav_selected));
                    listen_shoucang_text.setText("已收藏");
                    listen_shoucang_text.setTextColor(ContextCompat.getColor(this, R.color.blue));
                }
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The flag keeps the repeated onPageScrolled callbacks from opening a second
                // dialog.
                if (!isShowDiaog) {
                    // scrollState holds the last scroll state. A drag that leaves
                    // the offset at 0 while on the last page means the user tried to swipe past
                    // the end. This dialog is not shown in mock-exam mode (zhenti set).
                    if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && positionOffsetPixels == 0 && zhenti == null && viewPager.getCurrentItem() == listenDaos.size() - 1) {
                        isShowDiaog = true;
                        // In plain modes the second button opens the answer card; in cuoti or
                        // shoucang mode it only closes the dialog.
                        if (cuoti == null && shoucang == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ListenActvity.this);
                            builder.setTitle("已经是最后一页");
                            builder.setCancelable(false);
                            builder.setPositiveButton("返回", (dialog, which) -> {
                                dialog.cancel();
                                ListenActvity.this.finish();
                            });
                            builder.setNegativeButton("查看结果", (dialogInterface, i) -> {
                                dialogInterface.cancel();
                                // Uses current as last set by click(), plus the same id array and
                                // zuocuo/zuodui lists as the answer-card button.
                                bottomPopupOptionCet = new BottomPopupOptionCet(1, cuoti, 1, id, zuocuoDaos, zuoduiDaos, current, ListenActvity.this);
                                bottomPopupOptionCet.showPopupWindow();
                                isShowDiaog = false;
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            // With setCancelable(false), touch-outside disabled and KEYCODE_BACK
                            // consumed by the key listener, the two buttons are the only way out.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    return keyCode == KeyEvent.KEYCODE_BACK;
                                }
                            });
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ListenActvity.this);
                            builder.setTitle("已经是最后一页");
                            builder.setCancelable(false);
                            builder.setPositiveButton("返回", (dialog, which) -> {
                                dialog.cancel();
                                ListenActvity.this.finish();
                            });
                            builder.setNegativeButton("取消", (dialogInterface, i) -> {
                                dialogInterface.cancel();
                                isShowDiaog = false;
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
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // A new page re-enables the last-page dialog.
                isShowDiaog = false;
                question_title.setText(listenDaos.get(position).getListtitle());
                int result = position + 1;

                // Both counters show the 1-based page over the total; for example, page index 2 of
                // 5 shows 3/5.
                listen_datika_text.setText(result + "/" + list.size());
                listen_title_num.setText(position + 1 + "/" + listenDaos.size());

                // model 5 recomputes the text from listenDaos instead of list; the removal code
                // keeps the two lists the same length.
                if (model == 5) {
                    listen_datika_text.setText(result + "/" + listenDaos.size());
                }

                // Several rows can share one passage, so audio restarts only when relate_num
                // differs. Moving between two rows with the same relate_num leaves playback
                // running.
                if (!listen_content.equals(listenDaos.get(position).getRelate_num())) {
                    // The service is stopped before the new url is sent, and the time text is
                    // reset, so the old progress is not shown until GetReceiver reports the new
                    // audio.
                    stopService(new Intent(ListenActvity.this, ListenPlayService.class));
                    listen_time.setText("00:00 / 00:00");
                    intent.putExtra("url", listenDaos.get(position).getAudio());
                    listen_content = listenDaos.get(position).getRelate_num();
                    savaIntent = intent;
                    startTimer(500);
                    listen_play_pause.setImageDrawable(ContextCompat.getDrawable(ListenActvity.this, R.drawable.video_pause));
                }
                listen_title_tv.setText(listenDaos.get(position).getType());
                // The button colour is reset on every page before the membership check below may
                // turn it blue.
                if (yejian) {
                    listen_shoucang_text.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.gray));
                } else {
                    listen_shoucang_text.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.gray_dark));
                }
                // In cuoti or shoucang mode the button keeps its removal look on every page.
                if (cuoti == null && shoucang == null) {
                    listen_shoucang_image.setImageDrawable(ContextCompat.getDrawable(ListenActvity.this, R.drawable.exam_fav));
                    listen_shoucang_text.setText("收藏");
                    listen_title_num.setText(position + 1 + "/" + listenDaos.size());
                    for (int i = 0; i < shoucangDaos.size(); i++) {
                        if (shoucangDaos.get(i).getId() == listenDaos.get(position).getId() && shoucangDaos.get(i).getCet().equals(listenDaos.get(position).getCet())) {
                            listen_shoucang_image.setImageDrawable(ContextCompat.getDrawable(ListenActvity.this, R.drawable.exam_fav_selected));
                            listen_shoucang_text.setText("已收藏");
                            listen_shoucang_text.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.blue));
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Recorded so onPageScrolled can tell a user drag apart from settling or idle.
                scrollState = state;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position is sent, on release, as the seekto extra of a "music"
                // broadcast, which the receiver registered in init picks up.
                Intent intent = new Intent("music");
                intent.putExtra("seekto", seekBar.getProgress());
                sendBroadcast(intent);
            }
        });


        // Local broadcasts on "listenActivity" carry position, tiaozhuan and isTrue. Position -2
        // reapplies the night-mode colours, any other position jumps to that 1-based page, and
        // with no position a true isTrue with tiaozhuan moves ahead one page.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("listenActivity");

        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intentonReceive) {
                boolean tiaozhuan = intentonReceive.getBooleanExtra("tiaozhuan", false);
                boolean isTrue = intentonReceive.getBooleanExtra("isTrue", false);
                int position = intentonReceive.getIntExtra("position", -1);
                // Read before any jump, so the removal below can return to the page that was
                // answered.
                int index = viewPager.getCurrentItem();
                if (position != -1) {
                    // -2 is tested inside the != -1 check, so it never reaches setCurrentItem.
                    if (position == -2) {
                        SharedPreferences share = getSharedPreferences("shezhi_button", Activity.MODE_PRIVATE);
                        if (share.contains("yejian")) {
                            yejian = share.getBoolean("yejian", false);
                        }
                        if (yejian) {
                            all.setBackgroundResource(R.color.gray_dark);
                            all2.setBackgroundResource(R.color.gray_dark);
                            all3.setBackgroundResource(R.color.gray_dark);
                            question_title.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.gray));
                            listen_time.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.gray));
                            listen_datika_text.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.gray));
                            listen_shoucang_text.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.gray));
                            listen_jiexi_text.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.gray));
                            listen_shezhi_text.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.gray));
                        } else {
                            all.setBackgroundResource(R.color.blue);
                            all2.setBackgroundResource(R.color.white);
                            all3.setBackgroundResource(R.color.colorGray2);
                            question_title.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.blue));
                            listen_time.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.black));
                            listen_datika_text.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.gray_dark));
                            listen_shoucang_text.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.gray_dark));
                            listen_jiexi_text.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.gray_dark));
                            listen_shezhi_text.setTextColor(ContextCompat.getColor(ListenActvity.this, R.color.gray_dark));
                        }
                    } else {
                        // position is 1-based, so 3 selects pager item 2; the answer card is
                        // closed after the jump.
                        viewPager.setCurrentItem(position - 1);
                        if (bottomPopupOptionCet != null) {
                            bottomPopupOptionCet.dismiss();
                        }
                    }
                } else {
                    if (tiaozhuan && isTrue) {
                        try {
                            // Waits 300 ms before moving to the next page.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        viewPager.setCurrentItem(index + 1);
                    }
                }

                // Removal on a correct answer applies only in cuoti mode and only while the switch
                // preference is on.
                if (cuoti != null && isTrue) {
                    SharedPreferences share = getSharedPreferences("cuoti_button", Activity.MODE_PRIVATE);
                    if (share.contains("switch")) {
                        yichu = share.getBoolean("switch", false);
                    }

                    if (yichu) {
                        // Back to the page answered, which auto-advance may have left.
                        viewPager.setCurrentItem(index, false);
                        ActivityUtils.showToastDefine(ListenActvity.this, "答对移除成功!");
                        //如果只有一条数据
                        if (list.size() == 1) {
                            // With one page left, the row is deleted from the error table and the
                            // screen closes.
                            list.remove(viewPager.getCurrentItem());
                            dataBase_error(isShoucang, listenDaos.get(viewPager.getCurrentItem()).getId());
                            finish();
                        } else {
                            // The fragment list is emptied and refilled from the shortened
                            // listenDaos, and ids is rebuilt. Because getItemPosition returns
                            // POSITION_NONE, notifyDataSetChanged makes the pager recreate every
                            // page.
                            list.clear();
                            // The database update comes before listenDaos.remove, since both use
                            // the current index to find the row.
                            dataBase_error(isShoucang, listenDaos.get(viewPager.getCurrentItem()).getId());
                            listenDaos.remove(viewPager.getCurrentItem());
                            id = new int[listenDaos.size()];
                            for (int i = 0; i < listenDaos.size(); i++) {
                                id[i] = listenDaos.get(i).getId();
                            }
                            for (int i = 0; i < listenDaos.size(); i++) {
                                list.add(new ListenseContentFragment(zhenti, errorDaos, zuocuoDaos, zuoduiDaos, i, listenDaos));
                            }
                            myadapter.notifyDataSetChanged();

                            // The pager index now points at the row after the removed one, so the
                            // header is refreshed from it. For example, removing index 1 of 4
                            // shows the old index 2 as 2/3.
                            question_title.setText(listenDaos.get(viewPager.getCurrentItem()).getListtitle());
                            listen_datika_text.setText(viewPager.getCurrentItem() + 1 + "/" + list.size());
                            listen_title_num.setText(viewPager.getCurrentItem() + 1 + "/" + list.size());
                            // Audio is replaced only if the row now current has another
                            // relate_num.
                            if (!listen_content.equals(listenDaos.get(viewPager.getCurrentItem()).getRelate_num())) {
                                stopService(new Intent(ListenActvity.this, ListenPlayService.class));
                                intent.putExtra("url", listenDaos.get(viewPager.getCurrentItem()).getAudio());
                                listen_content = listenDaos.get(viewPager.getCurrentItem()).getRelate_num();
                                savaIntent = intent;
                                startTimer(500);
                            }

                        }
                    }
                }
                // The zuocuo/zuodui lists are reloaded after every broadcast, whatever it carried.
                if (zhenti != null) {
                    //模考功能
                    zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_mokao", Integer.toString(cet));
                    zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_mokao", Integer.toString(cet));
                } else {
                    zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo", Integer.toString(cet));
                    zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui", Integer.toString(cet));
                }
            }
        };
        // Unregistered in onDestroy through the br field.
        localBroadcastManager.registerReceiver(br, intentFilter);
    }

    /**
     * Receives playback progress from the service. It writes to the static seekBar and listen_time
     * rather than to an activity instance, which is why those fields are static; the null checks
     * cover broadcasts that arrive before init has looked the views up or after onDestroy has let
     * them go. Both extras are in milliseconds; a missing duration gives 0 and a missing position
     * gives -1.
     */
    public static class GetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String total;
            String currentPosition;
            max = intent.getIntExtra("getDuration", 0);
            position = intent.getIntExtra("getCurrentPosition", -1);
            total = time(max);
            currentPosition = time(position);
            if (listen_time != null) {
                listen_time.setText(currentPosition + " / " + total);
            }
            if (seekBar != null) {
                seekBar.setMax(max);
                seekBar.setProgress(position);
            }
        }

        /**
         * Formats milliseconds as mm:ss, padding each part to two digits.
         */
        private String time(int millis) {
            String mn;
            String sn;
            int m;
            int s;
            // Integer division: 125000 ms gives m = 2 and s = 5, so "02:05", and -1 gives "00:00".
            // Minutes are not capped, so 3600000 gives "60:00".
            m = millis / 1000 / 60;
            s = millis / 1000 % 60;
            if (m < 10) mn = "0" + m;
            else mn = m + "";
            if (s < 10) sn = "0" + s;
            else sn = s + "";
            return mn + ":" + sn;
        }
    }

    /**
     * Sends savaIntent to ListenPlayService unless getNetWorkStatus returns 0, in which case it
     * only shows a toast. Each call re-sends the url currently stored in the Intent.
     */
    public void startTimer(int delay) {
        switch (NetworkConstants.getNetWorkStatus(this)) {
            case 0:
                ActivityUtils.showToast(this, "无网络连接！");
                break;
            default:
                // savaIntent is null only before init assigns it.
                if (savaIntent != null) {
                    startService(savaIntent);
                }
                break;
        }
    }

    @Event(value = {R.id.listen_image_back,
            R.id.datika,
            R.id.shoucang,
            R.id.listen_play_pause,
            R.id.jiexi,
            R.id.shezhi}, type = View.OnClickListener.class)
    private void click(View v) {
        // 1-based index of the page shown when the button was pressed.
        current = viewPager.getCurrentItem() + 1;
        switch (v.getId()) {
            case R.id.shezhi://设置
                // zixue 0 gets the plain settings popup; every other value gets the Zhenti one.
                if (zixue == 0) {
                    BottomPopupOptionShezhi bottomPopupOptionShezhi = new BottomPopupOptionShezhi(1, this);
                    bottomPopupOptionShezhi.showPopupWindow();
                } else {
                    ZhentiBottomPopupOptionShezhi zhentiBottomPopupOptionShezhi = new ZhentiBottomPopupOptionShezhi(1, this);
                    zhentiBottomPopupOptionShezhi.showPopupWindow();
                }
                break;
            case R.id.jiexi://解析
                // Sends the 0-based page index in a local "ListenseContentFragment" broadcast.
                int index = viewPager.getCurrentItem();
                Intent intent2 = new Intent("ListenseContentFragment");
                intent2.putExtra("index", index);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
                break;
            case R.id.datika://答题卡
                // The previous answer card is torn down first, so only one instance stays
                // referenced.
                if (bottomPopupOptionCet != null) {
                    bottomPopupOptionCet.onDestroy();
                    bottomPopupOptionCet = null;
                }
                bottomPopupOptionCet = new BottomPopupOptionCet(1, cuoti, 1, id, zuocuoDaos, zuoduiDaos, current, this);
                bottomPopupOptionCet.showPopupWindow();
                break;
            case R.id.listen_play_pause:
                // While play_pause is false, a click sends type 2, the same request onPause sends,
                // shows the play icon and sets the flag. The next click sends type 3 and reverses
                // both.
                if (!play_pause) {
                    Intent intent1 = new Intent(ListenActvity.this, ListenPlayService.class);
                    intent1.putExtra("type", 2);
                    startService(intent1);
                    listen_play_pause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.video_play));
                    play_pause = true;
                } else {
                    Intent intent1 = new Intent(ListenActvity.this, ListenPlayService.class);
                    intent1.putExtra("type", 3);
                    startService(intent1);
                    listen_play_pause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.video_pause));
                    play_pause = false;
                }
                break;
            // The label text is the state. Only the plain 收藏 label adds; 已收藏 and the 移除 label set
            // in cuoti or shoucang mode go to the else branch.
            case R.id.shoucang://收藏
                //文字改变
                if (listen_shoucang_text.getText().toString().equals("收藏")) {
                    ActivityUtils.showToastDefine(this, "本题收藏成功!");
                    listen_shoucang_image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exam_fav_selected));
                    listen_shoucang_text.setText("已收藏");
                    listen_shoucang_text.setTextColor(ContextCompat.getColor(this, R.color.blue));
                    isShoucang = true;
                    // Writes the current row's id, then reloads shoucangDaos so the next
                    // dataBase_save sees it.
                    dataBase_save(isShoucang, listenDaos.get(viewPager.getCurrentItem()).getId());
                    shoucangDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("shoucang", Integer.toString(cet));
                } else {
                    isShoucang = false;
                    // In shoucang mode, removing the mark also drops the page. The steps mirror
                    // the removal in the receiver but write to the shoucang table.
                    if (shoucang != null) {
                        ActivityUtils.showToastDefine(this, "取消收藏成功!");
                        //如果只有一条数据
                        if (list.size() == 1) {
                            list.remove(viewPager.getCurrentItem());
                            dataBase_save(isShoucang, listenDaos.get(viewPager.getCurrentItem()).getId());
                            finish();
                        } else {
                            list.clear();
                            dataBase_save(isShoucang, listenDaos.get(viewPager.getCurrentItem()).getId());
                            listenDaos.remove(viewPager.getCurrentItem());
                            id = new int[listenDaos.size()];
                            for (int i = 0; i < listenDaos.size(); i++) {
                                id[i] = listenDaos.get(i).getId();
                            }
                            for (int i = 0; i < listenDaos.size(); i++) {
                                list.add(new ListenseContentFragment(zhenti, errorDaos, zuocuoDaos, zuoduiDaos, i, listenDaos));
                            }
                            myadapter.notifyDataSetChanged();

                            question_title.setText(listenDaos.get(viewPager.getCurrentItem()).getListtitle());
                            listen_datika_text.setText(viewPager.getCurrentItem() + 1 + "/" + list.size());
                            listen_title_num.setText(viewPager.getCurrentItem() + 1 + "/" + list.size());
                            if (!listen_content.equals(listenDaos.get(viewPager.getCurrentItem()).getRelate_num())) {
                                stopService(new Intent(ListenActvity.this, ListenPlayService.class));
                                intent.putExtra("url", listenDaos.get(viewPager.getCurrentItem()).getAudio());
                                listen_content = listenDaos.get(viewPager.getCurrentItem()).getRelate_num();
                                savaIntent = intent;
                                startTimer(500);
                            }
                        }
                    } else if (cuoti != null) {
                        //如果是取消错题(当错题页面选择了一个Item，取消错题，要及时在当前页面同步)
                        ActivityUtils.showToastDefine(this, "移除错题成功!");
                        //如果只有一条数据
                        if (list.size() == 1) {
                            // Same rebuild as the shoucang branch, but dataBase_error deletes from
                            // the error table, since isShoucang was just set to false.
                            list.remove(viewPager.getCurrentItem());
                            dataBase_error(isShoucang, listenDaos.get(viewPager.getCurrentItem()).getId());
                            finish();
                        } else {
                            list.clear();
                            dataBase_error(isShoucang, listenDaos.get(viewPager.getCurrentItem()).getId());
                            listenDaos.remove(viewPager.getCurrentItem());
                            id = new int[listenDaos.size()];
                            for (int i = 0; i < listenDaos.size(); i++) {
                                id[i] = listenDaos.get(i).getId();
                            }
                            for (int i = 0; i < listenDaos.size(); i++) {
                                list.add(new ListenseContentFragment(zhenti, errorDaos, zuocuoDaos, zuoduiDaos, i, listenDaos));
                            }
                            myadapter.notifyDataSetChanged();

                            question_title.setText(listenDaos.get(viewPager.getCurrentItem()).getListtitle());
                            listen_datika_text.setText(viewPager.getCurrentItem() + 1 + "/" + list.size());
                            listen_title_num.setText(viewPager.getCurrentItem() + 1 + "/" + list.size());
                            if (!listen_content.equals(listenDaos.get(viewPager.getCurrentItem()).getRelate_num())) {
                                stopService(new Intent(ListenActvity.this, ListenPlayService.class));
                                intent.putExtra("url", listenDaos.get(viewPager.getCurrentItem()).getAudio());
                                listen_content = listenDaos.get(viewPager.getCurrentItem()).getRelate_num();
                                savaIntent = intent;
                                startTimer(500);
                            }
                        }
                    } else {
                        // Plain modes only turn the button back and delete the row, keeping the
                        // page.
                        ActivityUtils.showToastDefine(this, "取消收藏成功!");
                        listen_shoucang_image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exam_fav));
                        listen_shoucang_text.setText("收藏");
                        if (yejian) {
                            listen_shoucang_text.setTextColor(ContextCompat.getColor(this, R.color.gray));
                        } else {
                            listen_shoucang_text.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
                        }
                        dataBase_save(isShoucang, listenDaos.get(viewPager.getCurrentItem()).getId());
                        shoucangDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("shoucang", Integer.toString(cet));
                    }
                }
                break;
            // Leaves the screen; onDestroy then stops the service.
            case R.id.listen_image_back:
                finish();
                break;
        }
    }

    /**
     * Adds or deletes the id in the shoucang table for the current cet. It uses shoucangDaos to
     * skip writes that change nothing: it adds only when the id is absent and deletes only when it
     * is present.
     */
    private void dataBase_save(boolean isShoucang, int id) {
        boolean isHave = false;
        //收藏表有无该条数据
        for (int i = 0; i < shoucangDaos.size(); i++) {
            // A row matches only on both id and cet, compared as strings, so id 12 under cet 6
            // does not match id 12 under cet 4.
            if (shoucangDaos.get(i).getId() == id && shoucangDaos.get(i).getCet().equals(Integer.toString(cet))) {
                isHave = true;
            }
        }

        if (isShoucang && !isHave) {
            MyDataBase.getSingle().add_error("shoucang", Integer.toString(cet), id);
        } else if (!isShoucang && isHave) {
            MyDataBase.getSingle().delete_error("shoucang", Integer.toString(cet), id);
        }
    }

    /**
     * Same rule as dataBase_save, checked against errorDaos and written to the error table.
     */
    private void dataBase_error(boolean isShoucang, int id) {
        boolean isHave = false;
        //错题表有无该条数据
        for (int i = 0; i < errorDaos.size(); i++) {
            if (errorDaos.get(i).getId() == id && errorDaos.get(i).getCet().equals(Integer.toString(cet))) {
                isHave = true;
            }
        }

        if (isShoucang && !isHave) {
            MyDataBase.getSingle().add_error("error", Integer.toString(cet), id);
        } else if (!isShoucang && isHave) {
            MyDataBase.getSingle().delete_error("error", Integer.toString(cet), id);
        }
    }


    @Override
    protected void onResume() {
        // isPause pairs pause and resume, so resume is sent only after this activity itself paused
        // playback in onPause, and not when the user had paused it with the button.
        if (isPause && !play_pause) {
            Intent onResume = new Intent(ListenActvity.this, ListenPlayService.class);
            onResume.putExtra("type", 3);
            startService(onResume);
            listen_play_pause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.video_pause));
        }
        isPause = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Sends type 2 once per pause/resume pair, including when the user had already paused with
        // the button.
        if (!isPause) {
            Intent onPause = new Intent(ListenActvity.this, ListenPlayService.class);
            onPause.putExtra("type", 2);
            startService(onPause);
            isPause = true;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops playback before the receivers go, so no audio outlives the screen.
        stopService(new Intent(ListenActvity.this, ListenPlayService.class));
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        if (br != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        // The static views are let go unless a newer screen has taken them over.
        if (seekBar == findViewById(R.id.seekBar)) {
            seekBar = null;
            listen_time = null;
        }
        // zixue 2 resets jiexi to false; commit writes synchronously before the activity goes.
        if (zixue == 2) {
            SharedPreferences share = getSharedPreferences("shezhi_button", Activity.MODE_PRIVATE);
            SharedPreferences.Editor edit = share.edit();
            edit.putBoolean("jiexi", false);
            edit.commit();
        }
        super.onDestroy();
    }

    /**
     * Pager adapter over the outer list field; getItem returns the stored instance for each index.
     */
    class Myadapter extends FragmentStatePagerAdapter {

        public Myadapter(FragmentManager fm) {
            super(fm);
            // Assigns the outer list field, which onPageSelected and the removal code read.
            list = new ArrayList<>();

            for (int i = 0; i < listenDaos.size(); i++) {
                // Each fragment gets its index, the shared listenDaos, and the error and
                // zuocuo/zuodui lists as they are when it is built.
                list.add(new ListenseContentFragment(zhenti, errorDaos, zuocuoDaos, zuoduiDaos, i, listenDaos));
            }

        }

        @Override
        public Fragment getItem(int index) {
            return list.get(index);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes notifyDataSetChanged recreate all
            // pages, which the removal code needs after refilling list.
            return POSITION_NONE;
        }
    }
}

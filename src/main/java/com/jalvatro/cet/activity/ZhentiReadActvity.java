/*
 * Shows a set of reading questions from the local database in a two-level pager, with a countdown,
 * a favourite toggle and a result returned to the caller. init reads the intent extras, applies
 * the night or day colours from the "shezhi_button" preferences, then loads and sorts the ReadDao
 * rows. startTimer builds the adapter shortly afterwards on the UI thread and installs the page
 * listener. In normal mode each outer page is a ZhentiReadContentFragment whose inner pager shows
 * 5 rows for type "仔细阅读" or 10 otherwise; in cuoti or shoucang mode each row gets its own page. A
 * local "readfragment" broadcast receiver moves the pager, tracks the inner position and counts
 * answered items in the shared fields item, position and ti, which back() turns into the result
 * code together with the remaining min and miao.
 */
package com.jalvatro.cet.activity;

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
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.jalvatro.cet.fragment.ZhentiReadContentFragment;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.ZhentiBottomPopupOptionCet;
import com.jalvatro.cet.tools.ZhentiBottomPopupOptionShezhi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.zhentireadlayout)
public class ZhentiReadActvity extends BaseActivity {

    /**
     * One fragment per outer page, filled by the Myadapter constructor. It stays null until the
     * task in startTimer has run, yet the page listener and the shoucang click both index into it.
     */
    private List<ZhentiReadContentFragment> list;
    /**
     * model 5 means a single page: the counters show "1/1" and item is pinned to 0.
     */
    private int model, cet;
    /**
     * Ids of the sorted rows, in pager order, passed to the answer-sheet popup.
     */
    private int[] id;
    /**
     * item is the flat row index of the current question, outer page times group size plus
     * position. page is the outer page count set by Myadapter. ti counts broadcasts carrying a
     * "ti" extra and is compared with the row count in back().
     */
    private int index, current, position, page, item, ti;
    /**
     * Last value from onPageScrollStateChanged, compared with SCROLL_STATE_DRAGGING in
     * onPageScrolled.
     */
    private float scrollState;
    private boolean yejian, isShoucang, isShowDiaog;
    /**
     * All of these come from intent extras. A non-null cuoti or shoucang switches the screen to
     * one page per row and turns off the per-page favourite checks.
     */
    private String date, paper, cuoti, shoucang, zhenti, parse, type = "", tv_content, right;
    /**
     * Remaining minutes and seconds. The defaults are replaced by the "min" and "miao" extras,
     * counted down by jishi() and handed back in back(), so a caller can resume the same
     * countdown.
     */
    private int min = 119, miao = 60;
    /**
     * Loop flag for the countdown thread; cleared in onDestroy and when the time reaches 0:00.
     */
    private boolean jishi = true;
    private Myadapter myadapter;
    private ZhentiBottomPopupOptionCet zhentiBottomPopupOptionCet;

    @ViewInject(R.id.all)
    private RelativeLayout all;
    @ViewInject(R.id.read_image_shoucang)
    private ImageView read_image_shoucang;
    @ViewInject(R.id.diceng)
    private LinearLayout diceng;
    @ViewInject(R.id.viewpager_num_tv)
    private TextView viewpager_num_tv;
    @ViewInject(R.id.read_title_tv)
    private TextView read_title_tv;
    @ViewInject(R.id.read_text_shoucang)
    private TextView read_text_shoucang;
    @ViewInject(R.id.read_viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.all2)
    private LinearLayout all2;
    @ViewInject(R.id.read_loading)
    private LinearLayout read_loading;
    @ViewInject(R.id.read_loading_image)
    private ImageView read_loading_image;
    @ViewInject(R.id.read_text_datika)
    private TextView read_text_datika;
    @ViewInject(R.id.read_text_jiexi)
    private TextView read_text_jiexi;
    @ViewInject(R.id.read_text_shezhi)
    private TextView read_text_shezhi;
    @ViewInject(R.id.read_jishi_text)
    private TextView read_jishi_text;
    @ViewInject(R.id.read_layout_hide)
    private LinearLayout read_layout_hide;

    /**
     * errorDaos and shoucangDaos are read in init; shoucangDaos is reloaded after each favourite
     * toggle and the two answer lists after every broadcast.
     */
    private List<ErrorDao> errorDaos, zuocuoDaos;
    private List<ShoucangDao> shoucangDaos, zuoduiDaos;
    private List<ReadDao> readDaos;

    private BroadcastReceiver br;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout from @ContentView, fills the @ViewInject fields and binds the @Event
        // click handler. init uses those views, so it must come after this call.
        x.view().inject(this);
        init();
    }

    private void init() {
        ActivityUtils.initTranslucentStatus(this);

        ActivityUtils.initTranslucentStatus(this);
        // Spins the loading image while the adapter is not yet attached.
        read_loading_image.setAnimation(AnimationUtils.loadAnimation(ZhentiReadActvity.this, R.anim.roation));
        Bundle bundle = getIntent().getExtras();
        // cet defaults to 4 and is passed as a string to every database query and favourite
        // comparison.
        cet = bundle.getInt("cet", 4);
        model = bundle.getInt("model");
        type = bundle.getString("type");
        date = bundle.getString("date");
        paper = bundle.getString("paper");
        cuoti = bundle.getString("cuoti");
        shoucang = bundle.getString("shoucang");
        zhenti = bundle.getString("zhenti");
        tv_content = bundle.getString("tv_content");
        min = bundle.getInt("min", 119);
        miao = bundle.getInt("miao", 60);

        // The countdown starts before the data checks, so it is already running if init closes the
        // activity below; onDestroy then clears jishi.
        jishi();

        // yejian keeps its default of false unless the key has been saved.
        SharedPreferences share = getSharedPreferences("shezhi_button", MODE_PRIVATE);
        if (share.contains("yejian")) {
            yejian = share.getBoolean("yejian", false);
        }

        if (all == null || all2 == null) {
            ActivityUtils.showToast(ZhentiReadActvity.this, "无相关资源");
            finish();
        }

        // Night mode uses dark backgrounds, white text and a window alpha of 0.7, and day mode
        // restores alpha 1. The receiver repaints the same views when shezhi is 2, so both lists
        // of views must change together.
        if (yejian) {
            all.setBackgroundResource(R.color.gray_dark);
            all2.setBackgroundResource(R.color.gray_dark);
            read_loading.setBackgroundResource(R.color.gray_dark);
            viewpager_num_tv.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
            read_title_tv.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
            read_text_datika.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
            read_text_shoucang.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
            read_text_jiexi.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
            read_text_shezhi.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
            read_jishi_text.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
            read_layout_hide.setBackgroundResource(R.color.gray);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
            all.setBackgroundResource(R.color.blue);
            all2.setBackgroundResource(R.color.white);
            read_loading.setBackgroundResource(R.color.white);
            viewpager_num_tv.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
            read_title_tv.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
            read_text_datika.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.gray_dark));
            read_text_shoucang.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.gray_dark));
            read_text_jiexi.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.gray_dark));
            read_text_shezhi.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.gray_dark));
            read_jishi_text.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.gray_dark));
            read_layout_hide.setBackgroundResource(R.color.colorGray);
        }

        // With date and paper the query is limited to one paper. Without them model 5 is refused
        // with a toast; any other model loads every row of this type and level.
        if (date != null && paper != null) {
            readDaos = new ArrayList<>();
            readDaos = (List<ReadDao>) MyDataBase.getSingle().search("yuedu", Integer.toString(cet), date, paper, type);
        } else {
            if (model == 5) {
                ActivityUtils.showToast(ZhentiReadActvity.this, "选择错误!");
                finish();
                return;
            } else
                readDaos = (List<ReadDao>) MyDataBase.getSingle().search("yuedu", Integer.toString(cet), null, null, type);
        }

        // The return keeps the code below from reading readDaos.get(0) on an empty list.
        if (readDaos.size() == 0) {
            ActivityUtils.showToast(ZhentiReadActvity.this, "无相关资源!");
            finish();
            return;
        }

        // Outer page count by integer division: 20 rows of "仔细阅读" give "1/4", 20 rows of another
        // type give "1/2", and 23 rows of "仔细阅读" also give "1/4" because the leftover rows get no
        // page.
        if (cuoti == null && shoucang == null) {
            if (model == 5)
                viewpager_num_tv.setText("1/1");
            else if (readDaos.get(0).getType().equals("仔细阅读"))
                viewpager_num_tv.setText("1/" + readDaos.size() / 5);
            else
                viewpager_num_tv.setText("1/" + readDaos.size() / 10);
        }else {
            viewpager_num_tv.setText("");
        }

        // Favourite and answer records for this level, handed to every fragment and to the
        // answer-sheet popup.
        errorDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("error_read", Integer.toString(cet));
        shoucangDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("shoucang_read", Integer.toString(cet));
        zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_read_mokao", Integer.toString(cet));
        zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_read_mokao", Integer.toString(cet));

        if (readDaos != null && readDaos.size() != 0) {
            // Ascending id order makes a flat index such as page * 5 + position match the same row
            // in the fragments, which receive this same list.
            Collections.sort(readDaos, new Comparator<ReadDao>() {
                @Override
                public int compare(ReadDao readDao, ReadDao t1) {
                    return readDao.getId() - t1.getId();
                }
            });
            // Explanation text of the first row; onPageSelected replaces it with the row now
            // shown.
            parse = readDaos.get(0).getParse();
            id = new int[readDaos.size()];
            for (int i = 0; i < readDaos.size(); i++) {
                id[i] = readDaos.get(i).getId();
            }
            read_title_tv.setText(readDaos.get(0).getType());
            // Starts the question counter at the first of all rows, e.g. "1/20".
            read_text_datika.setText("1/" + readDaos.size());
        }

        // Builds the pager after a short delay; list, page and myadapter are unset until then.
        startTimer();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("readfragment");
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A value of -1 marks an absent extra. position is a field, so every broadcast
                // without "position" resets it to -1.
                boolean webviewfinish = intent.getBooleanExtra("webviewfinish", false);
                String rights = intent.getStringExtra("right");
                position = intent.getIntExtra("position", -1);
                int num = intent.getIntExtra("index", -1);
                int titi = intent.getIntExtra("ti", -1);
                int shezhi = intent.getIntExtra("shezhi", -1);
                // Shows the diceng layer, which onPageScrollStateChanged hides again once a middle
                // page is dragged.
                if (webviewfinish) {
                    diceng.setVisibility(View.VISIBLE);
                }
                // Re-reads the night setting and repaints the views coloured in init; unlike init,
                // the window alpha is left as it is.
                if (shezhi == 2) {
                    SharedPreferences share = getSharedPreferences("shezhi_button", MODE_PRIVATE);
                    if (share.contains("yejian")) {
                        yejian = share.getBoolean("yejian", false);
                    }
                    if (yejian) {
                        all.setBackgroundResource(R.color.gray_dark);
                        all2.setBackgroundResource(R.color.gray_dark);
                        read_loading.setBackgroundResource(R.color.gray_dark);
                        viewpager_num_tv.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
                        read_title_tv.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
                        read_text_datika.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
                        read_text_shoucang.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
                        read_text_jiexi.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
                        read_text_shezhi.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
                        read_jishi_text.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
                        read_layout_hide.setBackgroundResource(R.color.gray);
                    } else {
                        all.setBackgroundResource(R.color.blue);
                        all2.setBackgroundResource(R.color.white);
                        read_loading.setBackgroundResource(R.color.white);
                        viewpager_num_tv.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
                        read_title_tv.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
                        read_text_datika.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.gray_dark));
                        read_text_shoucang.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.gray_dark));
                        read_text_jiexi.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.gray_dark));
                        read_text_shezhi.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.gray_dark));
                        read_jishi_text.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.gray_dark));
                        read_layout_hide.setBackgroundResource(R.color.colorGray);
                    }
                }
                // Only the presence of "ti" matters; its value is not read.
                if (titi != -1) {
                    ti++;
                }
                // num is a 1-based row number. For groups of 5, num 5 gives page 0 and num 6 gives
                // page 1; for groups of 10, num 10 gives page 0 and num 11 gives page 1.
                if (num != -1) {
                    if (type.equals("仔细阅读")) {
                        if (num % 5 != 0)
                            viewPager.setCurrentItem(num / 5);
                        else
                            viewPager.setCurrentItem(num / 5 - 1);
                    } else {
                        if (num % 10 != 0)
                            viewPager.setCurrentItem(num / 10);
                        else
                            viewPager.setCurrentItem(num / 10 - 1);
                    }
                    // Normal mode shows num itself, the per-row modes show the outer page plus
                    // one; then the answer-sheet popup is closed.
                    if (cuoti == null && shoucang == null)
                        read_text_datika.setText(num + "/" + readDaos.size());
                    else
                        read_text_datika.setText((viewPager.getCurrentItem() + 1) + "/" + readDaos.size());
                    if (zhentiBottomPopupOptionCet != null) {
                        zhentiBottomPopupOptionCet.dismiss();
                    }
                }
                // position is the inner pager index. With groups of 5, outer page 2 and position 3
                // give item 13 and the label "14/N".
                if (position != -1) {
                    if (type.equals("仔细阅读")) {
                        if (model == 5)
                            item = 0;
                        else
                            item = viewPager.getCurrentItem() * 5 + position;
                    } else {
                        if (model == 5)
                            item = 0;
                        else
                            item = viewPager.getCurrentItem() * 10 + position;
                    }
                    if (cuoti == null && shoucang == null)
                        read_text_datika.setText(item + 1 + "/" + readDaos.size());
                    else
                        read_text_datika.setText((viewPager.getCurrentItem() + 1) + "/" + readDaos.size());

                    // The favourite display is reset first and only the normal-mode loop below can
                    // set it again, so in cuoti or shoucang mode it stays reset.
                    read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ZhentiReadActvity.this, R.drawable.exam_fav));
                    read_text_shoucang.setText("收藏");
                    if (yejian) {
                        read_text_shoucang.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
                    } else {
                        read_text_shoucang.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.gray_dark));
                    }
                    //判断收藏
                    if (cuoti == null && shoucang == null) {
                        for (int k = 0; k < shoucangDaos.size(); k++) {
                            // A row counts as favourited only when both its id and its cet match a
                            // saved record.
                            if (shoucangDaos.get(k).getId() == readDaos.get(item).getId() && shoucangDaos.get(k).getCet().equals(readDaos.get(item).getCet())) {
                                read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ZhentiReadActvity.this, R.drawable.exam_fav_selected));
                                read_text_shoucang.setText("已收藏");
                                read_text_shoucang.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.blue));
                            }
                        }
                    }
                }
                //重新加载数据
                zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_read_mokao", Integer.toString(cet));
                zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_read_mokao", Integer.toString(cet));

                // right keeps the last non-empty value; empty or absent extras leave it unchanged.
                if (rights != null && !rights.equals(""))
                    right = rights;
            }
        };
        // Unregistered in onDestroy.
        localBroadcastManager.registerReceiver(br, intentFilter);
    }

    /**
     * Schedules one task 100 ms later that switches to the UI thread to build the adapter, attach
     * it and install the page listener.
     */
    public void startTimer() {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public synchronized void run() {
                timer.cancel(); // one task only: the Timer's thread ends with it
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager fm = getSupportFragmentManager();
                        myadapter = new Myadapter(fm);
                        viewPager.setAdapter(myadapter);
                        // The pager keeps up to three pages on each side alive; for pages not yet
                        // created getViewPager() on the fragment can be null, which onPageSelected
                        // checks for.
                        viewPager.setOffscreenPageLimit(3);
                        // Marks the first row as favourited when it matches a saved record by id
                        // and cet.
                        if (cuoti == null && shoucang == null) {
                            //初始化 收藏
                            for (int i = 0; i < shoucangDaos.size(); i++) {
                                if (shoucangDaos.get(i).getId() == readDaos.get(0).getId() && shoucangDaos.get(i).getCet().equals(readDaos.get(0).getCet())) {
                                    read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ZhentiReadActvity.this, R.drawable.exam_fav_selected));
                                    read_text_shoucang.setText("已收藏");
                                    read_text_shoucang.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.blue));
                                }
                            }
                        }
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels) {

                                // Zero pixel offset on the
                                // last page means the user is pulling past the end. isShowDiaog
                                // stops the dialog from stacking while one is open.
                                if (!isShowDiaog && scrollState == ViewPager.SCROLL_STATE_DRAGGING && positionOffsetPixels == 0 && viewPager.getCurrentItem() == page - 1) {
                                    // Index of the last inner item: 4 for groups of 5, 9 for
                                    // groups of 10. The dialog appears only when the last outer
                                    // page also shows its last inner item.
                                    int current;
                                    if (readDaos.get(0).getType().equals("仔细阅读"))
                                        current = 4;
                                    else
                                        current = 9;
                                    if (list.get(page - 1).getViewPager().getCurrentItem() == current) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ZhentiReadActvity.this);
                                        builder.setTitle("已经是最后一页");
                                        builder.setCancelable(false);
                                        // "返回" sets result code 1 (or 10) through back() and
                                        // closes the activity.
                                        builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                back(1);
                                                finish();
                                            }
                                        });
                                        // Cancelling clears isShowDiaog so the dialog can appear
                                        // again on the next pull past the end.
                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.cancel();
                                                isShowDiaog = false;
                                            }
                                        });
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                        dialog.setCanceledOnTouchOutside(false);
                                        // Back is swallowed and touches outside are ignored, so
                                        // only the two buttons close the dialog.
                                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                    return true;
                                                }
                                                return false;
                                            }
                                        });
                                        isShowDiaog = true;
                                    }
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {
                                // Stores the scroll state for the check
                                // in onPageScrolled.
                                scrollState = i;
                                // Hides diceng once dragging starts on a page that is neither the
                                // first nor the last.
                                if (i == ViewPager.SCROLL_STATE_DRAGGING && (viewPager.getCurrentItem() != 0 && viewPager.getCurrentItem() != page - 1 && diceng.getVisibility() == View.VISIBLE))
                                    diceng.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onPageSelected(int pageIndex) {
                                int cout;
                                int result = pageIndex + 1;

                                if (cuoti == null && shoucang == null) {
                                    if (readDaos.get(0).getType().equals("仔细阅读")) {
                                        // parse comes from the group's first row, or from the row
                                        // shown by the inner pager if it exists: page 2 with inner
                                        // item 1 in groups of 5 reads row 11.
                                        parse = readDaos.get(pageIndex * 5).getParse();
                                        if (list.get(pageIndex).getViewPager() != null) {
                                            parse = readDaos.get(list.get(pageIndex).getViewPager().getCurrentItem() + pageIndex * 5).getParse();
                                        }
                                    } else {
                                        parse = readDaos.get(pageIndex * 10).getParse();
                                        if (list.get(pageIndex).getViewPager() != null)
                                            parse = readDaos.get(list.get(pageIndex).getViewPager().getCurrentItem() + pageIndex * 10).getParse();
                                    }
                                } else {
                                    parse = readDaos.get(viewPager.getCurrentItem()).getParse();
                                }
                                // The outer counter uses the fragment count, which equals page.
                                if (cuoti == null && shoucang == null)
                                    viewpager_num_tv.setText((pageIndex + 1) + "/" + list.size());
                                // cout is the 1-based row number; with groups of 10, page 1 and
                                // inner item 4 give 15. In the per-row modes each page is one row,
                                // so cout is pageIndex + 1.
                                if (cuoti == null && shoucang == null) {
                                    if (type.equals("仔细阅读")) {
                                        if (list.get(pageIndex).getViewPager() != null)
                                            cout = list.get(pageIndex).getViewPager().getCurrentItem() + pageIndex * 5 + 1;
                                        else
                                            cout = pageIndex * 5 + 1;
                                    } else {
                                        if (list.get(pageIndex).getViewPager() != null)
                                            cout = list.get(pageIndex).getViewPager().getCurrentItem() + pageIndex * 10 + 1;
                                        else
                                            cout = pageIndex * 10 + 1;
                                    }
                                } else {
                                    cout = pageIndex + 1;
                                }
                                read_text_datika.setText(cout + "/" + readDaos.size());
                                // In model 5 the counter is forced to "result/1" after the general
                                // text is set.
                                if (model == 5)
                                    read_text_datika.setText(result + "/1");
                                // Reads the row at index pageIndex, not the first row of the
                                // group.
                                read_title_tv.setText(readDaos.get(pageIndex).getType());
                                if (cuoti == null && shoucang == null) {
                                    read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ZhentiReadActvity.this, R.drawable.exam_fav));
                                    read_text_shoucang.setText("收藏");

                                    if (yejian) {
                                        read_text_shoucang.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
                                    } else {
                                        read_text_shoucang.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.gray_dark));
                                    }
                                    // Checks row cout - 1 against saved favourites, comparing cet
                                    // with the first row's value.
                                    for (int i = 0; i < shoucangDaos.size(); i++) {
                                        if (shoucangDaos.get(i).getId() == readDaos.get(cout - 1).getId() && shoucangDaos.get(i).getCet().equals(readDaos.get(0).getCet())) {
                                            read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ZhentiReadActvity.this, R.drawable.exam_fav_selected));
                                            read_text_shoucang.setText("已收藏");
                                            read_text_shoucang.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.blue));
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        };
        timer.schedule(task, 100l);
    }

    @Event(value = {R.id.listen_image_back, R.id.datika, R.id.shoucang, R.id.jiexi, R.id.shezhi}, type = View.OnClickListener.class)
    private void click(View view) {
        // 1-based number of the current question for the answer sheet.
        current = item + 1;
        switch (view.getId()) {
            case R.id.listen_image_back:
                back(1);
                finish();
                break;
            case R.id.datika:
                // The receiver dismisses this popup when a broadcast with "index" arrives.
                zhentiBottomPopupOptionCet = new ZhentiBottomPopupOptionCet(2, cuoti, 2, id, zuocuoDaos, zuoduiDaos, current, ZhentiReadActvity.this);
                zhentiBottomPopupOptionCet.showPopupWindow();
                break;
            case R.id.shoucang:
                // The question shown is the current page's inner pager item.
                position = list.get(viewPager.getCurrentItem()).getViewPager().getCurrentItem();
                // The toggle direction is read from the label text, so the label must hold exactly
                // "收藏" or "已收藏" as set elsewhere.
                if (read_text_shoucang.getText().toString().equals("收藏")) {
                    ActivityUtils.showToastDefine(ZhentiReadActvity.this, "本题收藏成功!");
                    read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ZhentiReadActvity.this, R.drawable.exam_fav_selected));
                    read_text_shoucang.setText("已收藏");
                    read_text_shoucang.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.blue));
                    isShoucang = true;
                    if (type.equals("仔细阅读")) {
                        // Flat row index, e.g. outer page 1 and inner item 2 with groups of 5 give
                        // row 7.
                        dataBase_save(isShoucang, readDaos.get(viewPager.getCurrentItem() * 5 + position).getId());
                    } else
                        dataBase_save(isShoucang, readDaos.get(viewPager.getCurrentItem() * 10 + position).getId());
                    // Reloaded so that later checks, including dataBase_save itself, see the
                    // change just written.
                    shoucangDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("shoucang_read", Integer.toString(cet));
                } else {
                    isShoucang = false;
                    ActivityUtils.showToastDefine(ZhentiReadActvity.this, "取消收藏成功!");
                    read_image_shoucang.setImageDrawable(ContextCompat.getDrawable(ZhentiReadActvity.this, R.drawable.exam_fav));
                    read_text_shoucang.setText("收藏");
                    if (yejian) {
                        read_text_shoucang.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.white));
                    } else {
                        read_text_shoucang.setTextColor(ContextCompat.getColor(ZhentiReadActvity.this, R.color.gray_dark));
                    }
                    dataBase_save(isShoucang, readDaos.get(viewPager.getCurrentItem() * (type.equals("仔细阅读") ? 5 : 10) + position).getId());
                    shoucangDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("shoucang_read", Integer.toString(cet));
                }
                break;
            case R.id.jiexi:
                // Result code 2 (or 11), then the activity closes.
                back(2);
                finish();
                break;
            case R.id.shezhi:
                ZhentiBottomPopupOptionShezhi zhentiBottomPopupOptionShezhi = new ZhentiBottomPopupOptionShezhi(2, ZhentiReadActvity.this);
                zhentiBottomPopupOptionShezhi.showPopupWindow();
                break;
        }
    }

    /**
     * Adds the row only when no record has this id and cet, and deletes only when one does, so
     * repeated clicks do not write duplicates. The check relies on shoucangDaos being current,
     * which is why click reloads it after each save.
     */
    private void dataBase_save(boolean isShoucang, int id) {
        boolean isHave = false;
        for (int i = 0; i < shoucangDaos.size(); i++) {
            if (shoucangDaos.get(i).getId() == id && shoucangDaos.get(i).getCet().equals(Integer.toString(cet)))
                isHave = true;
        }
        if (isShoucang && !isHave) {
            MyDataBase.getSingle().add_error("shoucang_read", Integer.toString(cet), id);
        } else if (!isShoucang && isHave) {
            MyDataBase.getSingle().delete_error("shoucang_read", Integer.toString(cet), id);
        }
    }

    /**
     * Same add-or-delete rule as dataBase_save, applied to errorDaos and the "error_read" table.
     */
    private void dataBase_error(boolean isShoucang, int id) {
        boolean isHave = false;
        for (int i = 0; i < errorDaos.size(); i++) {
            if (errorDaos.get(i).getId() == id && errorDaos.get(i).getCet().equals(Integer.toString(cet)))
                isHave = true;
        }
        if (isShoucang && !isHave) {
            MyDataBase.getSingle().add_error("error_read", Integer.toString(cet), id);
        } else if (!isShoucang && isHave) {
            MyDataBase.getSingle().delete_error("error_read", Integer.toString(cet), id);
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown ends at its next check. The receiver is registered in init(). It must be
        // removed here, or broadcasts would reach this finished activity.
        jishi = false;
        if (br != null)
            LocalBroadcastManager.getInstance(ZhentiReadActvity.this).unregisterReceiver(br);
        super.onDestroy();
    }

    //计时器
    private void jishi() {
        // Ticks on a background thread once per second while jishi is true. From 119:60, the first
        // tick gives 119:59; from 118:00 the next gives 117:59.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (jishi) {
                    if (miao == 0) {
                        miao = 59;
                        min--;
                    } else {
                        miao--;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Pads one-digit seconds, so 5 seconds show as "118:05".
                            if (String.valueOf(miao).length() == 1)
                                read_jishi_text.setText(min + ":0" + miao);
                            else {
                                read_jishi_text.setText(min + ":" + miao);
                            }
                            // At 0:00 the UI side stops the loop, sets result code 3 (or 12) and
                            // closes the activity.
                            if (min == 0 && miao == 0) {
                                jishi = false;
                                back(3);
                                finish();
                            }
                        }
                    });
                    // An interrupt is only logged; the loop goes on while jishi is true.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super closes the activity so the caller receives it.
        back(1);
        super.onBackPressed();
    }

    /**
     * Codes 1, 2 and 3 become 10, 11 and 12 once ti has reached the row count, e.g. 20 rows and 20
     * "ti" broadcasts turn back(1) into code 10. The remaining min and miao always go back in the
     * result.
     */
    private void back(int i) {
        if (i == 1) {
            if (ti >= readDaos.size())
                i = 10;
        } else if (i == 2) {
            if (ti >= readDaos.size())
                i = 11;
        } else if (i == 3) {
            if (ti >= readDaos.size())
                i = 12;
        }
        Intent intent = new Intent();
        intent.putExtra("min", min);
        intent.putExtra("miao", miao);
        setResult(i, intent);
    }

    /**
     * Builds every fragment up front and sets the activity's list and page fields as a side
     * effect.
     */
    class Myadapter extends FragmentStatePagerAdapter {
        public Myadapter(FragmentManager fm) {
            super(fm);
            list = new ArrayList<ZhentiReadContentFragment>();
            if (cuoti == null && shoucang == null) {
                if (model == 5) {
                    // model 5 uses one fragment for group 0.
                    page = 1;
                    list.add(new ZhentiReadContentFragment(model, errorDaos, zuocuoDaos, zuoduiDaos, 0, readDaos));
                } else {
                    if (readDaos.get(0).getType().equals("仔细阅读")) {
                        // The leftover rows of a partial group get no fragment, e.g. 23 rows of
                        // "仔细阅读" make 4 pages.
                        page = readDaos.size() / 5;
                    } else {
                        page = readDaos.size() / 10;
                    }
                    for (int i = 0; i < page; i++) {
                        list.add(new ZhentiReadContentFragment(model, errorDaos, zuocuoDaos, zuoduiDaos, i, readDaos));
                    }
                }
            } else {
                // In cuoti or shoucang mode each row is its own page, and every fragment gets
                // model 8.
                page = readDaos.size();
                for (int k = 0; k < page; k++) {
                    list.add(new ZhentiReadContentFragment(8, errorDaos, zuocuoDaos, zuoduiDaos, k, readDaos));
                }
            }
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt instance instead of creating a new one.
            return list.get(i);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so on notifyDataSetChanged the pager fetches them all
            // again.
            return POSITION_NONE;
        }
    }

}

/*
 * Runs a timed listening exercise. It loads the listening items for one level from the local
 * database and shows one content fragment per item in a ViewPager. It drives
 * ZhentiListenPlayService with intents whose "type" extra is 1 with a url, 2 on pause and 3 on
 * resume. A background countdown in min and miao closes the screen at 0:00, and every exit goes
 * through back, which puts the remaining time and a result code on the activity result. Fragments
 * report through a local "listenActivity" broadcast that can jump, advance, refresh night mode or
 * drop a correctly answered item in error review, while playback progress arrives through the
 * static GetZhentiReceiver.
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
import com.jalvatro.cet.fragment.ZhentiListenseContentFragment;
import com.jalvatro.cet.service.ZhentiListenPlayService;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.NetworkConstants;
import com.jalvatro.cet.tools.ZhentiBottomPopupOptionCet;
import com.jalvatro.cet.tools.ZhentiBottomPopupOptionShezhi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.zhentilistenlayout)
public class ZhentiListenActvity extends BaseActivity {
    @ViewInject(R.id.listen_title_tv)
    private TextView listen_title_tv;
    @ViewInject(R.id.listen_viewpager)
    private ViewPager viewPager;
    /**
     * Built once in init; later removals rebuild list and call notifyDataSetChanged on this same
     * adapter instead of creating a new one.
     */
    private Myadapter myadapter;
    @ViewInject(R.id.listen_datika_text)
    private TextView listen_datika_text;
    @ViewInject(R.id.listen_shoucang_text)
    private TextView listen_shoucang_text;
    @ViewInject(R.id.listen_jiexi_text)
    private TextView listen_jiexi_text;
    @ViewInject(R.id.question_title)
    private TextView question_title;
    private Timer timer;
    /**
     * relate_num of the item whose audio was last queued; a page change restarts audio only when
     * the new page's relate_num differs from this value.
     */
    private String listen_content;
    /**
     * Items of this session, sorted by id in init; page i shows listenDaos.get(i), and removals in
     * the review modes delete from this list and rebuild list so the two stay aligned.
     */
    private List<ListenDao> listenDaos;
    /**
     * Level from the extras, default 4; it is turned into a string for every database lookup and
     * compared with each record's cet.
     */
    private int cet;
    /**
     * Only the value 5 matters in the shown code: it makes the page counter take its total from
     * listenDaos.
     */
    private int model;
    /**
     * Replaced in init by the extra of the same key, which yields null when that extra is absent.
     */
    private String type="长对话";
    private String date;
    private String paper;
    private float scrollState;
    /**
     * Lists fetched for this level in init. The two mokao lists are fetched again after every
     * local broadcast so that rebuilt fragments and the answer sheet see new answers, and
     * shoucangDaos is fetched again after favourite changes in the ordinary mode.
     */
    private List<ErrorDao> errorDaos;
    private List<ShoucangDao> shoucangDaos;
    private List<ErrorDao> zuocuoDaos;
    private List<ShoucangDao> zuoduiDaos;
    /**
     * Cleared by any page selection and by the dialog's cancel button, so the dialog can appear
     * again later.
     */
    private boolean isShowDiaog;
    /**
     * True after the button sent a type 2 intent and false after it sent type 3; onResume reads it
     * so that a pause chosen by the user is kept after leaving and returning.
     */
    private boolean play_pause;
    @ViewInject(R.id.listen_play_pause)
    private ImageView listen_play_pause;
    private ZhentiListenPlayService.MyZhentiReceiver musicReceiver;
    /**
     * These are static so the static GetZhentiReceiver can reach them. They refer to whichever
     * instance last ran init, until it is destroyed.
     */
    private static TextView zhenti_listen_time;
    @ViewInject(R.id.seekBar)
    private static SeekBar seekBar;
    /**
     * Last duration and position, in milliseconds, written only by GetZhentiReceiver.
     */
    private static int max,position;
    /**
     * Fragments backing the pager, first filled by the Myadapter constructor; its size is the page
     * count and the total shown in the counter text.
     */
    private List<Fragment> list;
    /**
     * intent is the one type 1 request reused for every track, with its url extra replaced on each
     * change; savaIntent points at the same object and is what startTimer sends.
     */
    private Intent intent,savaIntent;
    /**
     * Mode extras: a non-null cuoti means error review, a non-null shoucang means favourite
     * review, and a non-null zhenti turns off the last-page dialog.
     */
    private String cuoti,shoucang,zhenti,tv_content;
    /**
     * Flag passed to dataBase_save and dataBase_error: true asks for an add, false for a delete.
     */
    private boolean isShoucang;
    @ViewInject(R.id.cet_main)
    private LinearLayout cet_main;
    @ViewInject(R.id.all)
    private RelativeLayout all;
    @ViewInject(R.id.listen_shezhi_text)
    private TextView listen_shezhi_text;
    @ViewInject(R.id.listen_jishi_text)
    private TextView listen_jishi_text;
    @ViewInject(R.id.all2)
    private LinearLayout all2;
    @ViewInject(R.id.all3)
    private LinearLayout all3;
    /**
     * Night-mode setting from the shezhi_button preferences; it keeps its previous value when the
     * key is absent.
     */
    private boolean yejian;
    /**
     * Auto-removal setting from the cuoti_button preferences, read again each time a right answer
     * arrives during error review.
     */
    private boolean yichu;
    /**
     * Ids of listenDaos in sorted page order, filled once in init and handed to the answer-sheet
     * popup.
     */
    private int id[];
    /**
     * Kept so that a jump broadcast can dismiss the answer sheet after it changes the page.
     */
    private ZhentiBottomPopupOptionCet zhentiBottomPopupOptionCet;
    @ViewInject(R.id.listen_shoucang_image)
    private ImageView listen_shoucang_image;
    /**
     * ti counts answer broadcasts whose ti extra is 1, and back compares it with the item count;
     * current is the 1-based page number taken at the start of each click.
     */
    private int ti,current;
    private BroadcastReceiver br;
    /**
     * Remaining countdown; the defaults are replaced by the extras. With miao at 60 the first tick
     * only decrements, so a start of 119 and 60 first shows 119:59.
     */
    private int min=119,miao=60;
    /**
     * Keeps the countdown loop running; it is written from the countdown thread, the UI thread and
     * onDestroy.
     */
    private boolean jishi=true;
    /**
     * True between onPause sending the pause command and the next onResume.
     */
    private boolean isPause;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        x.view().inject(this);
        ActivityUtils.initTranslucentStatus(this);
        jishi();
        // Creates the database singleton only when no earlier screen has done so.
        if (MyDataBase.getSingle()==null){
            MyDataBase.init(this);
        }
        // These two are the static fields GetZhentiReceiver writes progress into.
        zhenti_listen_time=(TextView)findViewById(R.id.zhenti_listen_time);
        seekBar=(SeekBar)findViewById(R.id.seekBar);
        // Registers the service's receiver class for the global "music" action;
        // onStopTrackingTouch sends seek requests on that same action, and onDestroy unregisters
        // it.
        IntentFilter intentFilter=new IntentFilter("music");
        musicReceiver=new ZhentiListenPlayService.MyZhentiReceiver();
        registerReceiver(musicReceiver,intentFilter);
        Bundle bundle=getIntent().getExtras();
        // The String extras read below become null when absent, and null cuoti, shoucang and
        // zhenti together select the ordinary exam mode.
        cet=bundle.getInt("cet",4);
        model=bundle.getInt("model");
        type=bundle.getString("type");
        date=bundle.getString("date");
        paper=bundle.getString("paper");
        cuoti=bundle.getString("cuoti");
        shoucang=bundle.getString("shoucang");
        zhenti=bundle.getString("zhenti");
        tv_content=bundle.getString("tv_content");
        // A caller can continue an earlier countdown by passing back the min and miao that back
        // puts on this screen's result.
        min=bundle.getInt("min",119);
        miao=bundle.getInt("miao",60);

        SharedPreferences share_button=getSharedPreferences("shezhi_button",MODE_PRIVATE);
        if (share_button.contains("yejian")){
            yejian=share_button.getBoolean("yejian",false);
        }
        if (all==null||question_title==null||zhenti_listen_time==null){
            ActivityUtils.showToast(ZhentiListenActvity.this,"无相关资源");
            finish();
        }
        // Night mode recolours the three panels and six labels; the broadcast receiver applies the
        // same two colour sets again when a -2 position arrives.
        if (yejian){
            all.setBackgroundResource(R.color.gray_dark);
            all2.setBackgroundResource(R.color.gray_dark);
            all3.setBackgroundResource(R.color.gray_dark);
            question_title.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray));
            zhenti_listen_time.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray));
            listen_datika_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray));
            listen_shoucang_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray));
            listen_jiexi_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray));
            listen_shezhi_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray));
            listen_jishi_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray));
        }else {
            all.setBackgroundResource(R.color.blue);
            all2.setBackgroundResource(R.color.white);
            all3.setBackgroundResource(R.color.colorGray2);
            question_title.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.blue));
            zhenti_listen_time.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.black));
            listen_datika_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray_dark));
            listen_shoucang_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray_dark));
            listen_jiexi_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray_dark));
            listen_shezhi_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray_dark));
            listen_jishi_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray_dark));
        }
        // Filters by date and paper only when both are present; otherwise both are passed as null
        // and the query uses only the level and type.
        if (date!=null&&paper!=null){
            listenDaos=MyDataBase.getSingle().search("tingli",Integer.toString(cet),date,paper,type);
        }else
            listenDaos=MyDataBase.getSingle().search("tingli",Integer.toString(cet),null,null,type);
        // The return stops the code below from reading item 0 of an empty list.
        if (listenDaos.size()==0){
            ActivityUtils.showToast(ZhentiListenActvity.this,"无相关资源");
            finish();
            return;
        }
        errorDaos=MyDataBase.getSingle().search_error_save("error",Integer.toString(cet));
        shoucangDaos=MyDataBase.getSingle().search_error_save("shoucang",Integer.toString(cet));
        zuocuoDaos=MyDataBase.getSingle().search_error_save("zuocuo_mokao",Integer.toString(cet));
        zuoduiDaos=MyDataBase.getSingle().search_error_save("zuodui_mokao",Integer.toString(cet));
        // One service intent is built with type 1 and given each new url later, so every restart
        // sends the same object.
        intent=new Intent(ZhentiListenActvity.this,ZhentiListenPlayService.class);
        intent.putExtra("type",1);
        if (listenDaos!=null){
            if (listenDaos.size()!=0){
                // Sorting by id fixes the page order: ids 12, 5 and 9 become pages showing 5, 9
                // and 12, and the id array copies that order.
                Collections.sort(listenDaos, new Comparator<ListenDao>() {
                    @Override
                    public int compare(ListenDao listenDao, ListenDao t1) {
                        return listenDao.getId()-t1.getId();
                    }
                });
                id=new int[listenDaos.size()];
                for (int i=0;i<listenDaos.size();i++){
                    id[i]=listenDaos.get(i).getId();
                }
                // Title, counter and audio are set for page 0 here because the page-change
                // listener is attached after the adapter and does not report the first page; a
                // list of 12 items shows 1/12.
                listen_title_tv.setText(listenDaos.get(0).getType());
                listen_datika_text.setText("1/"+listenDaos.size());
                question_title.setText(listenDaos.get(0).getListtitle());
                intent.putExtra("url",listenDaos.get(0).getAudio());
                listen_content=listenDaos.get(0).getRelate_num();
            }else {
                ActivityUtils.showToast(ZhentiListenActvity.this,"无相关资源");
                finish();
            }
        }else {
            ActivityUtils.showToast(ZhentiListenActvity.this,"无相关资源");
            finish();
        }
        // startTimer sends savaIntent, so it must point at the prepared intent before the call.
        savaIntent=intent;
        startTimer(500);
        // The pause icon is shown while playing, matching play_pause staying false.
        listen_play_pause.setImageDrawable(ContextCompat.getDrawable(ZhentiListenActvity.this,R.drawable.video_pause));
        FragmentManager fm=getSupportFragmentManager();
        myadapter=new Myadapter(fm);
        viewPager.setAdapter(myadapter);
        // Keeps up to nine pages on each side of the current one attached instead of destroyed.
        viewPager.setOffscreenPageLimit(9);
        // The favourite marker is checked only outside the two review modes; a record matches when
        // both its id and its cet equal those of the first item.
        if (cuoti==null&&shoucang==null)
        for (int i=0;i<shoucangDaos.size();i++){
            if (shoucangDaos.get(i).getId()==listenDaos.get(0).getId()&&shoucangDaos.get(i).getCet().equals(listenDaos.get(0).getCet())){
                listen_shoucang_image.setImageDrawable(ContextCompat.getDrawable(ZhentiListenActvity.this,R.drawable.exam_fav_selected));
                listen_shoucang_text.setText("已收藏");
                listen_shoucang_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this, R.color.blue));
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A drag that leaves
                // positionOffsetPixels at 0 while on the last page means the user is pulling past
                // the end. isShowDiaog stops a second dialog from stacking on the first while the
                // drag goes on. This only applies when no zhenti extra was passed.
                if (!isShowDiaog&&scrollState==ViewPager.SCROLL_STATE_DRAGGING&&positionOffsetPixels==0&&zhenti==null){
                    if (viewPager.getCurrentItem()==listenDaos.size()-1){
                        isShowDiaog=true;
                        AlertDialog.Builder builder=new AlertDialog.Builder(ZhentiListenActvity.this);
                        builder.setTitle("已经是最后一页");
                        builder.setCancelable(false);
                        builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                back(1);
                                finish();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                                isShowDiaog=false;
                            }
                        });
                        AlertDialog dialog=builder.create();
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode== KeyEvent.KEYCODE_BACK){
                                    return true;
                                }else return false;
                            }
                        });
                    }
                }
            }

            @Override

            public void onPageSelected(final int position) {
                // Any selection allows the last-page dialog again.
                isShowDiaog=false;
                question_title.setText(listenDaos.get(position).getListtitle());
                // The counter is 1-based, so position 2 of 12 items shows 3/12; model 5 takes the
                // total from listenDaos instead of list.
                listen_datika_text.setText((position+1)+"/"+list.size());
                if (model==5){
                    listen_datika_text.setText((position+1)+"/"+listenDaos.size());
                }
                // Items sharing a relate_num share one audio track, so swiping among pages 0 to 3
                // with the same relate_num keeps the track playing; only a change stops the
                // service and queues the new url.
                if (!listen_content.equals(listenDaos.get(position).getRelate_num())){
                    stopService(new Intent(ZhentiListenActvity.this,ZhentiListenPlayService.class));
                    // Clears the old time text until the service reports progress for the new
                    // track.
                    zhenti_listen_time.setText("00:00 / 00:00");
                    intent.putExtra("url",listenDaos.get(position).getAudio());
                    listen_content=listenDaos.get(position).getRelate_num();
                    savaIntent=intent;
                    startTimer(500);
                    listen_play_pause.setImageDrawable(ContextCompat.getDrawable(ZhentiListenActvity.this,R.drawable.video_pause));
                }
                listen_title_tv.setText(listenDaos.get(position).getType());
                // The marker is reset before the lookup, so a page missing from shoucangDaos shows
                // as unselected in the current colour scheme.
                listen_shoucang_image.setImageDrawable(ContextCompat.getDrawable(ZhentiListenActvity.this, R.drawable.exam_fav));
                listen_shoucang_text.setText("收藏");
                if (yejian){
                    listen_shoucang_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this, R.color.gray));
                }else {
                    listen_shoucang_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this, R.color.gray_dark));
                }
                if (cuoti==null&&shoucang==null)
                for (int i=0;i<shoucangDaos.size();i++){
                    if (shoucangDaos.get(i).getId()==listenDaos.get(position).getId()&&shoucangDaos.get(i).getCet().equals(listenDaos.get(position).getCet())){
                        listen_shoucang_image.setImageDrawable(ContextCompat.getDrawable(ZhentiListenActvity.this, R.drawable.exam_fav_selected));
                        listen_shoucang_text.setText("已收藏");
                        listen_shoucang_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this, R.color.blue));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Stored for the drag check in onPageScrolled.
                scrollState=state;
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
                // GetZhentiReceiver sets the bar's max to the duration, so the progress sent as
                // seekto is a playback offset in milliseconds.
                Intent seekToIntent=new Intent("music");
                seekToIntent.putExtra("seekto",seekBar.getProgress());
                sendBroadcast(seekToIntent);
            }
        });
        LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(ZhentiListenActvity.this);
        IntentFilter intentFilter1=new IntentFilter();
        intentFilter1.addAction("listenActivity");
        // Local "listenActivity" broadcasts. position -2 means re-read the night-mode setting. Any
        // other position is a 1-based question number to jump to. When position is absent (-1),
        // the broadcast is an answer event: ti=1 counts one more answered item, isTrue marks a
        // right answer, and tiaozhuan moves on to the next page.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras default to false for the flags and to -1 for position and ti.
                boolean tiaozhuan=intent.getBooleanExtra("tiaozhuan",false);
                boolean isTrue=intent.getBooleanExtra("isTrue",false);
                int position=intent.getIntExtra("position",-1);
                int titi=intent.getIntExtra("ti",-1);
                // index is captured before any jump or advance, so the removal step below can
                // return to the page that was answered.
                int index=viewPager.getCurrentItem();
                if (position!=-1){
                    if (position==-2){
                        SharedPreferences share_button=getSharedPreferences("shezhi_button",MODE_PRIVATE);
                        if (share_button.contains("yejian")){
                            yejian=share_button.getBoolean("yejian",false);
                        }
                        if (yejian){
                            all.setBackgroundResource(R.color.gray_dark);
                            all2.setBackgroundResource(R.color.gray_dark);
                            all3.setBackgroundResource(R.color.gray_dark);
                            question_title.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.black));
                            zhenti_listen_time.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray));
                            listen_datika_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray));
                            listen_shoucang_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray));
                            listen_jiexi_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray));
                            listen_shezhi_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray));
                            listen_jishi_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray));
                        }else {
                            all.setBackgroundResource(R.color.blue);
                            all2.setBackgroundResource(R.color.white);
                            all3.setBackgroundResource(R.color.colorGray2);
                            question_title.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.blue));
                            zhenti_listen_time.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.black));
                            listen_datika_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray_dark));
                            listen_shoucang_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray_dark));
                            listen_jiexi_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray_dark));
                            listen_shezhi_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray_dark));
                            listen_jishi_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this,R.color.gray_dark));
                        }
                    }else {
                        // The sender's position is 1-based, so 3 selects page index 2.
                        viewPager.setCurrentItem(position - 1);
                        if (zhentiBottomPopupOptionCet!=null)
                            zhentiBottomPopupOptionCet.dismiss();
                    }
                }else {
                    // Each broadcast with ti 1 adds one, whether or not the answer was right.
                    if (titi==1){
                        ti++;
                    }
                    if (tiaozhuan){
                        try {
                            // Waits 300 ms on this thread, then moves one page on; setCurrentItem
                            // keeps the index within the pager's pages.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        viewPager.setCurrentItem(index+1);
                    }
                }
                // In error-review mode with the "switch" setting on, a correctly answered item is
                // removed from the error list and from this pager. isTrue is set only by an answer
                // broadcast, so a wrong answer, a night-mode refresh or a jump removes nothing.
                if (cuoti!=null&&isTrue){
                    SharedPreferences share_button_cuoti=getSharedPreferences("cuoti_button",MODE_PRIVATE);
                    if (share_button_cuoti.contains("switch")){
                        yichu=share_button_cuoti.getBoolean("switch",false);
                    }
                    if (yichu){
                        // Back to the page answered, which auto-advance may have left.
                        viewPager.setCurrentItem(index,false);
                        ActivityUtils.showToastDefine(ZhentiListenActvity.this,"答对移除成功!");
                        // With one item left, removal would empty the pager, so the record is
                        // deleted and the screen closes.
                        if (list.size()==1){
                            list.remove(viewPager.getCurrentItem());
                            dataBase_error(isShoucang,listenDaos.get(viewPager.getCurrentItem()).getId());
                            finish();
                        }else{
                            // dataBase_error runs before listenDaos.remove because both read the
                            // current index, and the id there belongs to the answered item only
                            // until it is removed.
                            list.clear();
                            dataBase_error(isShoucang,listenDaos.get(viewPager.getCurrentItem()).getId());
                            listenDaos.remove(viewPager.getCurrentItem());
                            for (int i=0;i<listenDaos.size();i++){
                                // Fragments are created again because each one was built with its
                                // index into listenDaos; POSITION_NONE in Myadapter makes the
                                // pager replace every page.
                                list.add(new ZhentiListenseContentFragment(errorDaos,zuocuoDaos,zuoduiDaos,i,listenDaos));
                            }
                            myadapter.notifyDataSetChanged();
                            // The pager keeps its index, so it now shows the item that followed
                            // the removed one, and the title, counter and audio are refreshed for
                            // that item.
                            question_title.setText(listenDaos.get(viewPager.getCurrentItem()).getListtitle());
                            listen_datika_text.setText((viewPager.getCurrentItem()+1)+"/"+list.size());
                            if (!listen_content.equals(listenDaos.get(viewPager.getCurrentItem()).getRelate_num())){
                                stopService(new Intent(ZhentiListenActvity.this,ZhentiListenPlayService.class));
                                ZhentiListenActvity.this.intent.putExtra("url",listenDaos.get(viewPager.getCurrentItem()).getAudio());
                                listen_content=listenDaos.get(viewPager.getCurrentItem()).getRelate_num();
                                savaIntent=ZhentiListenActvity.this.intent;
                                startTimer(500);
                            }
                        }
                    }
                }
                // Both mokao lists are fetched again after every broadcast, so later rebuilds and
                // the answer sheet see the answers just reported.
                zuoduiDaos=MyDataBase.getSingle().search_error_save("zuodui_mokao",Integer.toString(cet));
                zuocuoDaos=MyDataBase.getSingle().search_error_save("zuocuo_mokao",Integer.toString(cet));
            }
        };
        // Registered with the local manager, so only broadcasts sent inside this app through
        // LocalBroadcastManager reach it; onDestroy unregisters it.
        localBroadcastManager.registerReceiver(br,intentFilter1);
    }

    /**
     * Pager adapter over the prebuilt fragments in list; it never creates a fragment on demand.
     */
    class Myadapter extends FragmentStatePagerAdapter{

        public Myadapter(FragmentManager fm) {
            super(fm);
            // Assigns the outer list, so the adapter has to be created after listenDaos,
            // errorDaos, zuocuoDaos and zuoduiDaos are loaded.
            list=new ArrayList<>();
            for (int i=0;i<listenDaos.size();i++){
                list.add(new ZhentiListenseContentFragment(errorDaos,zuocuoDaos,zuoduiDaos,i,listenDaos));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * POSITION_NONE tells the pager that no page keeps its place, so notifyDataSetChanged
         * rebuilds every page from the new list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
    public void startTimer(int delay){
            // When the network status is 0, only a toast is shown and no intent is sent to the
            // service.
            if (NetworkConstants.getNetWorkStatus(ZhentiListenActvity.this)==0){
                ActivityUtils.showToast(ZhentiListenActvity.this,"无网络连接！");
                return;
            }
            startService(savaIntent);
    }
    @Event(type = View.OnClickListener.class,value = {R.id.listen_image_back,R.id.datika,R.id.jiexi,R.id.listen_play_pause,R.id.shezhi,R.id.shoucang})
    private void click(View view){
        // Taken before the switch so the answer sheet receives the 1-based number of the page in
        // view.
        current=viewPager.getCurrentItem()+1;
        switch (view.getId()){
            case R.id.listen_image_back:
                // back sets the result before finish, so the caller sees code 1, or 10 once every
                // item has been answered.
                back(1);
                finish();
                break;
            case R.id.datika:
                // The sheet receives the ids in page order, the error-review extra and the latest
                // mokao lists.
                zhentiBottomPopupOptionCet=new ZhentiBottomPopupOptionCet(1,cuoti,1,id,zuocuoDaos,zuoduiDaos,current,this);
                zhentiBottomPopupOptionCet.showPopupWindow();
                break;
            case R.id.shoucang:
                // The label text decides the action: the unselected text adds a favourite, and any
                // other text removes the current item from the list under review or, in the
                // ordinary mode, deletes the favourite and resets the marker.
                if (listen_shoucang_text.getText().toString().equals("收藏")){
                    ActivityUtils.showToastDefine(ZhentiListenActvity.this,"本题收藏成功!");
                    listen_shoucang_image.setImageDrawable(ContextCompat.getDrawable(ZhentiListenActvity.this, R.drawable.exam_fav_selected));
                    listen_shoucang_text.setText("已收藏");
                    listen_shoucang_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this, R.color.blue));
                    isShoucang=true;
                    // shoucangDaos is fetched again right after the save, because dataBase_save
                    // and the page lookup both test membership against it.
                    dataBase_save(isShoucang,listenDaos.get(viewPager.getCurrentItem()).getId());
                    shoucangDaos=MyDataBase.getSingle().search_error_save("shoucang",Integer.toString(cet));
                }else {
                    isShoucang=false;
                    // In favourite review the page is dropped along with the record, using the
                    // same rebuild as the error removal in the broadcast receiver.
                    if (shoucang!=null){
                        ActivityUtils.showToastDefine(ZhentiListenActvity.this,"取消收藏成功!");
                        if (list.size()==1){
                            list.remove(viewPager.getCurrentItem());
                            // The id is read at the current index before listenDaos.remove shifts
                            // the items.
                            dataBase_save(isShoucang,listenDaos.get(viewPager.getCurrentItem()).getId());
                            finish();
                        }else{
                            list.clear();
                            dataBase_save(isShoucang,listenDaos.get(viewPager.getCurrentItem()).getId());
                            listenDaos.remove(viewPager.getCurrentItem());
                            for (int i=0;i<listenDaos.size();i++){
                                list.add(new ZhentiListenseContentFragment(errorDaos,zuocuoDaos,zuoduiDaos,i,listenDaos));
                            }
                            myadapter.notifyDataSetChanged();
                            question_title.setText(listenDaos.get(viewPager.getCurrentItem()).getListtitle());
                            listen_datika_text.setText((viewPager.getCurrentItem()+1)+"/"+list.size());
                            if (!listen_content.equals(listenDaos.get(viewPager.getCurrentItem()).getRelate_num())){
                                stopService(new Intent(ZhentiListenActvity.this,ZhentiListenPlayService.class));
                                intent.putExtra("url",listenDaos.get(viewPager.getCurrentItem()).getAudio());
                                listen_content=listenDaos.get(viewPager.getCurrentItem()).getRelate_num();
                                savaIntent=intent;
                                startTimer(500);
                            }
                        }
                    }else {
                            // isShoucang was just set to false, so dataBase_error takes its delete
                            // branch and removes the error record for this item.
                            if (cuoti!=null){
                                ActivityUtils.showToastDefine(ZhentiListenActvity.this,"移除错题成功!");
                                if (list.size()==1){
                                    list.remove(viewPager.getCurrentItem());
                                    dataBase_error(isShoucang,listenDaos.get(viewPager.getCurrentItem()).getId());
                                    finish();
                                }else{
                                    list.clear();
                                    dataBase_error(isShoucang,listenDaos.get(viewPager.getCurrentItem()).getId());
                                    listenDaos.remove(viewPager.getCurrentItem());
                                    for (int i=0;i<listenDaos.size();i++){
                                        list.add(new ZhentiListenseContentFragment(errorDaos,zuocuoDaos,zuoduiDaos,i,listenDaos));
                                    }
                                    myadapter.notifyDataSetChanged();
                                    question_title.setText(listenDaos.get(viewPager.getCurrentItem()).getListtitle());
                                    listen_datika_text.setText((viewPager.getCurrentItem()+1)+"/"+list.size());
                                    if (!listen_content.equals(listenDaos.get(viewPager.getCurrentItem()).getRelate_num())){
                                        stopService(new Intent(ZhentiListenActvity.this,ZhentiListenPlayService.class));
                                        intent.putExtra("url",listenDaos.get(viewPager.getCurrentItem()).getAudio());
                                        listen_content=listenDaos.get(viewPager.getCurrentItem()).getRelate_num();
                                        savaIntent=intent;
                                        startTimer(500);
                                    }
                                }
                            }else {
                                // Ordinary mode: only the record and the marker change, and the
                                // page stays in the pager.
                                ActivityUtils.showToastDefine(ZhentiListenActvity.this,"取消收藏成功!");
                                listen_shoucang_image.setImageDrawable(ContextCompat.getDrawable(ZhentiListenActvity.this, R.drawable.exam_fav));
                                listen_shoucang_text.setText("收藏");
                                if (yejian){
                                    listen_shoucang_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this, R.color.gray));
                                }else
                                    listen_shoucang_text.setTextColor(ContextCompat.getColor(ZhentiListenActvity.this, R.color.gray_dark));
                                dataBase_save(isShoucang,listenDaos.get(viewPager.getCurrentItem()).getId());
                                shoucangDaos=MyDataBase.getSingle().search_error_save("shoucang",Integer.toString(cet));
                            }
                        }
                }
                break;
            case R.id.jiexi:
                // The jiexi path sets result 2, or 11 once every item has been answered.
                back(2);
                finish();
                break;
            case R.id.shezhi:
                ZhentiBottomPopupOptionShezhi bottomPopupOptionShezhi=new ZhentiBottomPopupOptionShezhi(1,this);
                bottomPopupOptionShezhi.showPopupWindow();
                break;
            case R.id.listen_play_pause:
                // play_pause false means playing: type 2 is sent and the icon switches to play,
                // and the next tap sends type 3 and switches back.
                if (play_pause==false) {
                    Intent startIntent = new Intent(ZhentiListenActvity.this, ZhentiListenPlayService.class);
                    startIntent.putExtra("type",2);
                    startService(startIntent);
                    listen_play_pause.setImageDrawable(ContextCompat.getDrawable(ZhentiListenActvity.this, R.drawable.video_play));
                    play_pause=true;
                }
                else {
                    Intent startIntent = new Intent(ZhentiListenActvity.this, ZhentiListenPlayService.class);
                    startIntent.putExtra("type",3);
                    startService(startIntent);
                    listen_play_pause.setImageDrawable(ContextCompat.getDrawable(ZhentiListenActvity.this, R.drawable.video_pause));
                    play_pause=false;
                }
        }
    }
    /**
     * Countdown thread. It ticks once a second until jishi turns false, which onDestroy does and
     * the thread itself does on reaching 0:00. When miao is 0 it wraps to 59 and min drops by one,
     * so 5:00 is followed by 4:59. Only the display, the closing at 0:00 and the result run on the
     * UI thread.
     */
    private void jishi(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (jishi){
                    if (miao==0){
                        miao=59;
                        min--;
                    }else {
                        miao--;
                    }
                    // Stopped here at 0:00, so a late display still finds 0:00 and closes.
                    if (min==0&&miao==0){
                        jishi=false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Single-digit seconds get a leading zero, so 7 minutes and 5 seconds
                            // shows 7:05; minutes are not padded.
                            if (String.valueOf(miao).length()==1){
                                listen_jishi_text.setText(min+":0"+miao);
                            }else {
                                listen_jishi_text.setText(min+":"+miao);
                            }
                            if (min==0&&miao==0){
                                jishi=false;
                                // back(3) sets result 3, or 12 once every item has been answered,
                                // before the screen closes.
                                back(3);
                                finish();
                            }
                        }
                    });
                    // The sleep follows the post, so each second starts with a display update; an
                    // interrupt is printed and the loop goes on.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    /**
     * Adds or deletes a favourite only when the stored state differs: isHave is true when
     * shoucangDaos holds a record with this id and the current level. A save for an item already
     * stored, or a delete for one not stored, does nothing.
     */
    private void dataBase_save(boolean isShoucang,int id){
        boolean isHave=false;
        for (int i=0;i<shoucangDaos.size();i++){
            if (shoucangDaos.get(i).getId()==id&&shoucangDaos.get(i).getCet().equals(Integer.toString(cet))){
                isHave=true;
            }
        }
        if (isShoucang&&!isHave){
            MyDataBase.getSingle().add_error("shoucang", Integer.toString(cet), id);
        }else if (!isShoucang&&isHave){
            MyDataBase.getSingle().delete_error("shoucang",Integer.toString(cet), id);
        }
    }
    /**
     * Same membership test as dataBase_save, made against errorDaos, which is loaded once in init;
     * the flag picks add or delete on the error table.
     */
    private void dataBase_error(boolean isShoucang,int id){
        boolean isHave=false;
        for (int i=0;i<errorDaos.size();i++){
            if (errorDaos.get(i).getId()==id&&errorDaos.get(i).getCet().equals(Integer.toString(cet))){
                isHave=true;
            }
        }
        if (isShoucang&&!isHave){
            MyDataBase.getSingle().add_error("error", Integer.toString(cet), id);
        }else if (!isShoucang&&isHave){
            MyDataBase.getSingle().delete_error("error", Integer.toString(cet), id);
        }
    }

    @Override
    protected void onResume() {
        // Resumes only playback that onPause paused, not playback the user paused with the button.
        // isPause keeps the two commands paired.
        if (isPause&&!play_pause){
            Intent startIntent = new Intent(ZhentiListenActvity.this, ZhentiListenPlayService.class);
            startIntent.putExtra("type",3);
            startService(startIntent);
            listen_play_pause.setImageDrawable(ContextCompat.getDrawable(ZhentiListenActvity.this, R.drawable.video_pause));
        }
        isPause=false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // isPause makes the pause command go out once per pause and tells onResume that it may
        // send the matching resume.
        if (!isPause){
            Intent startIntent = new Intent(ZhentiListenActvity.this, ZhentiListenPlayService.class);
            startIntent.putExtra("type",2);
            startService(startIntent);
            isPause=true;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Ends the countdown loop; the thread leaves at its next check, within about a second.
        jishi=false;
        if (timer!=null){
            timer.purge();
            timer.cancel();
            timer=null;
        }
        // Stops playback so that audio does not outlive this screen.
        stopService(new Intent(ZhentiListenActvity.this,ZhentiListenPlayService.class));
        // The static views are let go unless a newer screen has taken them over.
        if (seekBar==findViewById(R.id.seekBar)){
            seekBar=null;
            zhenti_listen_time=null;
        }
        // Both receivers are unregistered: the global "music" receiver and the local
        // "listenActivity" receiver.
        if (musicReceiver!=null)
            unregisterReceiver(musicReceiver);
        if (br != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity.
        back(1);
        super.onBackPressed();
    }

    /**
     * Result codes 1, 2 and 3 come from the back paths, the jiexi button and the countdown end,
     * and each becomes 10, 11 or 12 once ti reaches the item count. For 10 items, ti at 10 and i
     * at 1 give 10. The result also carries min and miao so that the caller can continue the
     * countdown.
     */
    private void back(int i){
        if (i==1){
            if (ti>=listenDaos.size()){
                i=10;
            }
        }else if (i==2){
            if (ti>=listenDaos.size()){
                i=11;
            }
        }else if (i==3){
            if (ti>=listenDaos.size()){
                i=12;
            }
        }
        Intent intent=new Intent();
        intent.putExtra("min",min);
        intent.putExtra("miao",miao);
        setResult(i,intent);
    }

    /**
     * Receives duration and position updates in milliseconds. The null checks cover the case where
     * no screen has set the static views, or the screen that set them is destroyed.
     */
    public static class GetZhentiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras give a duration of 0 and a position of -1; time(-1) rounds toward
            // zero and prints 00:00.
            max=intent.getIntExtra("getDuration",0);
            position=intent.getIntExtra("getCurrentPosition",-1);
            String total=time(max);
            String currentPosition=time(position);
            if (zhenti_listen_time!=null)
                zhenti_listen_time.setText(currentPosition+" / "+total);
            if (seekBar!=null){
                seekBar.setMax(max);
                seekBar.setProgress(position);
            }
        }

        /**
         * Formats milliseconds as mm:ss with integer division: 125000 gives 02:05. Minutes are not
         * capped at 59, so 3725000 gives 62:05.
         */
        private String time(int millis){
            int mi=millis/1000/60;
            int se=millis/1000%60;
            String m,s;
            if (mi<10) {
                m = "0"+mi;
            } else {
                m = mi + "";
            }
            if (se<10){
                s="0"+se;
            }else {
                s = se + "";
            }
            return m+":"+s;
        }
    }
}

/*
 * Shows one listening question picked from a list by index: the four option texts, a title built
 * from the question's cet, paper and date fields, and the answer and HTML analysis in a panel that
 * starts hidden. Tapping an option highlights that row, records the result in three database
 * tables through the dataBase_* helpers, and sends a local "listenActivity" broadcast carrying
 * isTrue, tiaozhuan and, on the first tap of an option, ti. A local receiver for the
 * "ListenseContentFragment" action shows or hides the analysis when its index extra matches this
 * page, and restyles the page when its position extra is -2. Question data and the cached table
 * lists come only from the six-argument constructor. onViewCreated binds the views and registers
 * the receiver, and onDestroyView unregisters it.
 */
package com.jalvatro.cet.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.mobile.MyApplication;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.viewpagerfragmentlayoutlinstencontent)
@SuppressLint("ValidFragment")
public class ZhentiListenseContentFragment extends Fragment {

    @ViewInject(R.id.listen_tv_title_ques)
    private TextView listen_tv_title_ques;
    @ViewInject(R.id.listen_tv_title_content)
    private TextView listen_tv_title_content;
    @ViewInject(R.id.listen_tv_a)
    private TextView listen_tv_a;
    @ViewInject(R.id.listen_tv_b)
    private TextView listen_tv_b;
    @ViewInject(R.id.listen_tv_c)
    private TextView listen_tv_c;
    @ViewInject(R.id.listen_tv_d)
    private TextView listen_tv_d;
    @ViewInject(R.id.daan)
    private TextView daan;
    @ViewInject(R.id.jiexi_hide)
    private LinearLayout jiexi_hide;
    @ViewInject(R.id.jiexi_text)
    private TextView jiexi_text;
    @ViewInject(R.id.all4)
    private LinearLayout all4;
    @ViewInject(R.id.listen_a)
    private LinearLayout listen_a;
    @ViewInject(R.id.listen_b)
    private LinearLayout listen_b;
    @ViewInject(R.id.listen_c)
    private LinearLayout listen_c;
    @ViewInject(R.id.listen_d)
    private LinearLayout listen_d;

    /**
     * The option and answer fields are copied from list.get(index) in the constructor. Each click
     * compares right with "A" to "D", so a right value in any other form matches no option and
     * every tap counts as wrong.
     */
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    private String right;
    private String question_num;

    /**
     * The whole question list is kept, not just one item: index picks this page's question, and
     * the receiver also matches index against the "index" extra of toggle broadcasts.
     */
    private List<ListenDao> list;
    /**
     * A new receiver is built on each onViewCreated and is unregistered in onDestroyView.
     */
    private BroadcastReceiver br;

    /**
     * Set only by the six-argument constructor, to MyApplication.context. Every preference lookup
     * and color read below goes through it.
     */
    private Context mContext;
    private int index;

    /**
     * These flags are reset in onViewCreated. Each one makes only the first tap on its option add
     * ti=1 to the broadcast, so repeat taps on the same option send no ti.
     */
    private boolean is_a_click;
    private boolean is_b_click;
    private boolean is_c_click;
    private boolean is_d_click;
    /**
     * Read from "shezhi_button" on each click when the key exists. Otherwise it keeps its last
     * value, which starts as false.
     */
    private boolean tiaozhuan;
    /**
     * Read in onViewCreated and again on a position -2 broadcast. click uses the cached value to
     * choose the option row colors.
     */
    private boolean yejian;
    private boolean jiexi;

    /**
     * From the "switch" key in "cuoti_button". When true, a correct answer also removes this
     * question from the "error" table.
     */
    private boolean yichu_cuoti;
    /**
     * Cached rows of the three tables, handed in by the caller. Each dataBase_* helper replaces
     * its field with a fresh query after writing, so the field stops pointing at the caller's
     * list.
     */
    private List<ErrorDao> errorDaos;
    private List<ErrorDao> zuocuoDaos;
    private List<ShoucangDao> zuoduiDaos;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    public ZhentiListenseContentFragment() {

    }

    /**
     * Reads every per-question value from list.get(index) at construction, so index must be in 0
     * to list.size() - 1 or get throws here.
     */
    public ZhentiListenseContentFragment(List<ErrorDao> errorDaos, List<ErrorDao> zuocuoDaos, List<ShoucangDao> zuoduiDaos, int index,List<ListenDao> list) {
        this.list = list;
        optionA = list.get(index).getAn1();
        optionB = list.get(index).getAn2();
        optionC = list.get(index).getAn3();
        optionD = list.get(index).getAn4();
        this.index = index;
        this.right = list.get(index).getRight();
        this.question_num = list.get(index).getQuestion_num();
        this.zuocuoDaos = zuocuoDaos;
        this.zuoduiDaos=zuoduiDaos;
        this.errorDaos = errorDaos;
        mContext = MyApplication.context;
        // Kept across a rotation: rebuilt through the no-argument constructor it would have no question.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The retained instance keeps its field values when the view is rebuilt, so each new view
        // resets the tap flags and hides the analysis panel again.
        is_a_click = false;
        is_b_click = false;
        is_c_click = false;
        is_d_click = false;
        jiexi_hide.setVisibility(View.GONE);

        //取出菜单按钮开关的值
        SharedPreferences share = mContext.getSharedPreferences("cuoti_button", Context.MODE_PRIVATE);
        // When the key is absent, yichu_cuoti keeps its earlier value instead of falling back to
        // false.
        if (share.contains("switch")) {
            yichu_cuoti = share.getBoolean("switch", false);
        }

        SharedPreferences share1 = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        if (share1.contains("yejian")) {
            yejian = share1.getBoolean("yejian", false);
        }
        // This color scheme is repeated in the receiver's position -2 branch. A color change must
        // be made in both places or the two will disagree after a restyle.
        if (yejian) {
            all4.setBackgroundResource(R.color.gray_dark);
            listen_tv_title_content.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            listen_tv_title_ques.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            daan.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            jiexi_text.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
        } else {
            all4.setBackgroundResource(R.color.colorGray2);
            listen_tv_title_content.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
            listen_tv_title_ques.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
            listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
            listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
            listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
            daan.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            jiexi_text.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }
        listen_tv_a.setText(optionA);
        listen_tv_b.setText(optionB);
        listen_tv_c.setText(optionC);
        listen_tv_d.setText(optionD);
        listen_tv_title_ques.setText("Question " + question_num);
        // getParse() is rendered as HTML, while the answer line shows the raw getRight() text.
        Spanned spanned = Html.fromHtml(list.get(index).getParse());
        daan.setText("答案： " + list.get(index).getRight());
        jiexi_text.setText(spanned);

        String cetString;
        // Example: cet "4", paper "1" and a date containing "2015" and "_6" give the title
        // "2015年06月四级(第一套)听力". Any cet other than "4" reads as 六级, and any paper other than "1"
        // reads as 第二套.
        if (list.get(index).getCet().equals("4")) {
            cetString = "四级";
        } else {
            cetString = "六级";
        }
        String paperString;
        if (list.get(index).getPaper().equals("1")) {
            paperString = "(第一套)";
        } else {
            paperString = "(第二套)";
        }
        String yearString;
        // "2014" is tested before "2015", and any date matching neither falls to 2016年. Likewise,
        // a date without "_6" gives 12月.
        if (list.get(index).getDate().contains("2014")) {
            yearString = "2014年";
        } else if (list.get(index).getDate().contains("2015")) {
            yearString = "2015年";
        } else {
            yearString = "2016年";
        }
        String monthString;
        if (list.get(index).getDate().contains("_6")) {
            monthString = "06月";
        } else {
            monthString = "12月";
        }
        listen_tv_title_content.setText(yearString + monthString + cetString + paperString + "听力");

        //监听点击解析事件
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ListenseContentFragment");
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing position extra reads as 0, which triggers no restyle.
                int keys = intent.getIntExtra("index", -1);
                int position = intent.getIntExtra("position", 0);
                // Every page registers this receiver, so the "index" extra picks which page
                // toggles its analysis. A missing extra reads as -1 and toggles no page.
                if (keys == index) {
                    // Only GONE and VISIBLE are swapped. A panel set to INVISIBLE would be left as
                    // it is.
                    if (jiexi_hide.getVisibility() == View.GONE) {
                        jiexi_hide.setVisibility(View.VISIBLE);
                    } else if (jiexi_hide.getVisibility() == View.VISIBLE) {
                        jiexi_hide.setVisibility(View.GONE);
                    }
                }
                // The restyle does not depend on the index match, so one broadcast with position
                // -2 rereads yejian on every registered page, and pages already built follow a
                // changed setting.
                if (position == -2) {
                    SharedPreferences share1 = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
                    if (share1.contains("yejian")) {
                        yejian = share1.getBoolean("yejian", false);
                    }
                    if (yejian) {
                        all4.setBackgroundResource(R.color.gray_dark);
                        listen_tv_title_content.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                        listen_tv_title_ques.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                        listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                        listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                        listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                        daan.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                        jiexi_text.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                    } else {
                        all4.setBackgroundResource(R.color.colorGray2);
                        listen_tv_title_content.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
                        listen_tv_title_ques.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                        listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
                        listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
                        listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
                        listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
                        daan.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                        jiexi_text.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    }
                }
            }
        };
        // Unregistered in onDestroyView, so a recreated view leaves no earlier receiver behind.
        manager.registerReceiver(br, intentFilter);
    }

    /**
     * One handler serves all four option rows, and v.getId() picks the case.
     */
    @Event(value = {R.id.listen_a, R.id.listen_b, R.id.listen_c, R.id.listen_d}, type = View.OnClickListener.class)
    private void click(View v) {
        // The activity side receives this local intent and decides what to do with ti, tiaozhuan
        // and isTrue.
        Intent intent = new Intent("listenActivity");
        SharedPreferences share = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        if (share.contains("tiaozhuan"))
            tiaozhuan = share.getBoolean("tiaozhuan", true);
        // All four rows are first reset to the base color, and the tapped row is then set to
        // gray_zhenti, so only the latest tap stays highlighted.
        if (yejian) {
            listen_a.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_dark));
            listen_b.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_dark));
            listen_c.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_dark));
            listen_d.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_dark));
        } else {
            listen_a.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGray2));
            listen_b.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGray2));
            listen_c.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGray2));
            listen_d.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGray2));
        }
        // Every case follows the same order: set ti, highlight the row, write the three tables,
        // then broadcast. Example with right "B": tapping A adds the question to zuocuo, removes
        // it from zuodui and adds it to error. Tapping B afterwards removes it from zuocuo, adds
        // it to zuodui, and removes it from error only if yichu_cuoti is true.
        switch (v.getId()) {
            case R.id.listen_a:
                if (!is_a_click) {
                    intent.putExtra("ti", 1);
                    is_a_click = true;
                }
                listen_a.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_zhenti));
                if (!right.equals("A")) {
                    dataBase_zuocuo(true, list.get(index).getId());
                    dataBase_zuodui(false,list.get(index).getId());
                    dataBase_error(true, list.get(index).getId());
                } else {
                    dataBase_zuocuo(false, list.get(index).getId());
                    dataBase_zuodui(true,list.get(index).getId());
                    if (yichu_cuoti) {
                        dataBase_error(false, list.get(index).getId());
                    }
                }
                // tiaozhuan and isTrue are sent on every tap, even repeat taps on an option
                // already chosen.
                intent.putExtra("tiaozhuan", tiaozhuan);
                intent.putExtra("isTrue", right.equals("A"));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                break;
            case R.id.listen_b:
                if (!is_b_click) {
                    intent.putExtra("ti", 1);
                    is_b_click = true;
                }
                listen_b.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_zhenti));
                if (!right.equals("B")) {
                    dataBase_zuocuo(true, list.get(index).getId());
                    dataBase_zuodui(false,list.get(index).getId());
                    dataBase_error(true, list.get(index).getId());
                } else {
                    dataBase_zuocuo(false, list.get(index).getId());
                    dataBase_zuodui(true,list.get(index).getId());
                    if (yichu_cuoti)
                        dataBase_error(false, list.get(index).getId());
                }
                intent.putExtra("tiaozhuan", tiaozhuan);
                intent.putExtra("isTrue", right.equals("B"));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                break;
            case R.id.listen_c:
                if (!is_c_click) {
                    intent.putExtra("ti", 1);
                    is_c_click = true;
                }
                listen_c.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_zhenti));
                if (!right.equals("C")) {
                    dataBase_zuocuo(true, list.get(index).getId());
                    dataBase_zuodui(false,list.get(index).getId());
                    dataBase_error(true, list.get(index).getId());
                } else {
                    dataBase_zuocuo(false, list.get(index).getId());
                    dataBase_zuodui(true,list.get(index).getId());
                    if (yichu_cuoti)
                        dataBase_error(false, list.get(index).getId());
                }
                intent.putExtra("tiaozhuan", tiaozhuan);
                intent.putExtra("isTrue", right.equals("C"));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                break;
            case R.id.listen_d:
                if (!is_d_click) {
                    intent.putExtra("ti", 1);
                    is_d_click = true;
                }
                listen_d.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_zhenti));
                if (!right.equals("D")) {
                    dataBase_zuocuo(true, list.get(index).getId());
                    dataBase_zuodui(false,list.get(index).getId());
                    dataBase_error(true, list.get(index).getId());
                } else {
                    dataBase_zuocuo(false, list.get(index).getId());
                    dataBase_zuodui(true,list.get(index).getId());
                    if (yichu_cuoti)
                        dataBase_error(false, list.get(index).getId());
                }
                intent.putExtra("tiaozhuan", tiaozhuan);
                intent.putExtra("isTrue", right.equals("D"));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                break;
        }
    }

    /**
     * isShoucang true means the question should be in "zuocuo_mokao" and false means it should
     * not. A cached row counts as this question only when both its id and its cet match, so the
     * same id under another cet is a separate entry.
     */
    private void dataBase_zuocuo(boolean isShoucang, int id) {
        //保存数据库数据到本地
        //先判断，做错的数据库里有没有这个数据，有就算了，没有才插入
        boolean is_have = false;
        for (int i = 0; i < zuocuoDaos.size(); i++) {
            if (zuocuoDaos.get(i).getId() == id && zuocuoDaos.get(i).getCet().equals(list.get(index).getCet())) {
                is_have = true;
            }
        }
        // Inserts only when absent and deletes only when present. zuocuoDaos is reloaded after
        // writing, so the next presence check sees the table.
        if (isShoucang && !is_have) {
            MyDataBase.getSingle().add_error("zuocuo_mokao", list.get(index).getCet(), id);
        } else if (!isShoucang && is_have) {
            MyDataBase.getSingle().delete_error("zuocuo_mokao", list.get(index).getCet(), id);
        }
        zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_mokao", list.get(index).getCet());
    }

    /**
     * Same steps as dataBase_zuocuo, but against "zuodui_mokao" and the zuoduiDaos cache.
     */
    private void dataBase_zuodui(boolean isShoucang, int id) {
        //保存数据库数据到本地
        //先判断，做对的数据库里有没有这个数据，有就算了，没有才插入
        boolean is_have = false;
        for (int i = 0; i < zuoduiDaos.size(); i++) {
            if (zuoduiDaos.get(i).getId() == id && zuoduiDaos.get(i).getCet().equals(list.get(index).getCet())) {
                is_have = true;
            }
        }
        if (isShoucang && !is_have) {
            MyDataBase.getSingle().add_error("zuodui_mokao", list.get(index).getCet(), id);
        } else if (!isShoucang && is_have) {
            MyDataBase.getSingle().delete_error("zuodui_mokao", list.get(index).getCet(), id);
        }
        zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_mokao", list.get(index).getCet());
    }

    /**
     * Same steps against the "error" table. When a correct answer comes with yichu_cuoti false,
     * this method is not called, so any existing error entry stays.
     */
    private void dataBase_error(boolean isError, int id) {
        //保存数据库数据到本地
        //先判断，做错的数据库里有没有这个数据，有就算了，没有才插入
        boolean is_have = false;
        for (int i = 0; i < errorDaos.size(); i++) {
            if (errorDaos.get(i).getId() == id && errorDaos.get(i).getCet().equals(list.get(index).getCet())) {
                is_have = true;
            }
        }
        if (isError && !is_have) {
            MyDataBase.getSingle().add_error("error", list.get(index).getCet(), id);
        } else if (!isError && is_have) {
            MyDataBase.getSingle().delete_error("error", list.get(index).getCet(), id);
        }
        // The cache is refreshed even when nothing was written, so every call costs one query.
        errorDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("error", list.get(index).getCet());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver registered in onViewCreated, so a hidden or destroyed view no
        // longer reacts to toggle or restyle broadcasts.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The same receiver is unregistered again here. LocalBroadcastManager returns without
        // effect for a receiver it no longer holds.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br);
    }
}

/*
 * Shows one multiple-choice question with fifteen lettered option rows, A to O, lets the user pick
 * one option, marks the result and records it in three answer tables. The constructor picks the
 * question out of a shared list and stores its correct letter, and xUtils injection in
 * onCreateView fills the view fields. onViewCreated then applies day or night colors, fills the
 * texts and registers a local receiver that recolors the page on request. A click marks the
 * correct row green, marks a wrongly picked row red, updates the tables through the three
 * dataBase_ methods and sends two local broadcasts with the outcome. Both onDestroyView and
 * onDestroy unregister the receiver, so a page left behind stops answering broadcasts.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.mobile.MyApplication;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.viewpagerfragmentlayoutreadcontent1)
@SuppressLint("ValidFragment")
public class ReadContentFragmentChild1 extends Fragment {
    /**
     * Holds the question number text of the entry at item, set in onViewCreated.
     */
    @ViewInject(R.id.read_1_qustion_num)
    private TextView read_1_qustion_num;

    /**
     * Its text is built in onViewCreated from index, i, model and the list size; the three formats
     * are traced there.
     */
    @ViewInject(R.id.read_1_vp_num)
    private TextView read_1_vp_num;//题目序号/总数

    /**
     * Each letter from a to o has three views: a row that is the click target bound to click, an
     * image that gets the right or wrong mark, and a text view with the option text. The letter in
     * the field name is the answer letter that click compares with right.
     */
    @ViewInject(R.id.listen_a)
    private LinearLayout listen_a;
    @ViewInject(R.id.listen_image_a)
    private ImageView listen_image_a;
    @ViewInject(R.id.listen_tv_a)
    private TextView listen_tv_a;

    @ViewInject(R.id.listen_b)
    private LinearLayout listen_b;
    @ViewInject(R.id.listen_image_b)
    private ImageView listen_image_b;
    @ViewInject(R.id.listen_tv_b)
    private TextView listen_tv_b;

    @ViewInject(R.id.listen_c)
    private LinearLayout listen_c;
    @ViewInject(R.id.listen_image_c)
    private ImageView listen_image_c;
    @ViewInject(R.id.listen_tv_c)
    private TextView listen_tv_c;

    @ViewInject(R.id.listen_d)
    private LinearLayout listen_d;
    @ViewInject(R.id.listen_image_d)
    private ImageView listen_image_d;
    @ViewInject(R.id.listen_tv_d)
    private TextView listen_tv_d;

    @ViewInject(R.id.listen_e)
    private LinearLayout listen_e;
    @ViewInject(R.id.listen_image_e)
    private ImageView listen_image_e;
    @ViewInject(R.id.listen_tv_e)
    private TextView listen_tv_e;

    @ViewInject(R.id.listen_f)
    private LinearLayout listen_f;
    @ViewInject(R.id.listen_image_f)
    private ImageView listen_image_f;
    @ViewInject(R.id.listen_tv_f)
    private TextView listen_tv_f;

    @ViewInject(R.id.listen_g)
    private LinearLayout listen_g;
    @ViewInject(R.id.listen_image_g)
    private ImageView listen_image_g;
    @ViewInject(R.id.listen_tv_g)
    private TextView listen_tv_g;

    @ViewInject(R.id.listen_h)
    private LinearLayout listen_h;
    @ViewInject(R.id.listen_image_h)
    private ImageView listen_image_h;
    @ViewInject(R.id.listen_tv_h)
    private TextView listen_tv_h;

    @ViewInject(R.id.listen_i)
    private LinearLayout listen_i;
    @ViewInject(R.id.listen_image_i)
    private ImageView listen_image_i;
    @ViewInject(R.id.listen_tv_i)
    private TextView listen_tv_i;

    @ViewInject(R.id.listen_j)
    private LinearLayout listen_j;
    @ViewInject(R.id.listen_image_j)
    private ImageView listen_image_j;
    @ViewInject(R.id.listen_tv_j)
    private TextView listen_tv_j;

    @ViewInject(R.id.listen_k)
    private LinearLayout listen_k;
    @ViewInject(R.id.listen_image_k)
    private ImageView listen_image_k;
    @ViewInject(R.id.listen_tv_k)
    private TextView listen_tv_k;

    @ViewInject(R.id.listen_l)
    private LinearLayout listen_l;
    @ViewInject(R.id.listen_image_l)
    private ImageView listen_image_l;
    @ViewInject(R.id.listen_tv_l)
    private TextView listen_tv_l;

    @ViewInject(R.id.listen_m)
    private LinearLayout listen_m;
    @ViewInject(R.id.listen_image_m)
    private ImageView listen_image_m;
    @ViewInject(R.id.listen_tv_m)
    private TextView listen_tv_m;

    @ViewInject(R.id.listen_n)
    private LinearLayout listen_n;
    @ViewInject(R.id.listen_image_n)
    private ImageView listen_image_n;
    @ViewInject(R.id.listen_tv_n)
    private TextView listen_tv_n;

    @ViewInject(R.id.listen_o)
    private LinearLayout listen_o;
    @ViewInject(R.id.listen_image_o)
    private ImageView listen_image_o;
    @ViewInject(R.id.listen_tv_o)
    private TextView listen_tv_o;

    /**
     * Root container whose background switches between gray_dark and white with the night setting,
     * both in onViewCreated and in the receiver.
     */
    @ViewInject(R.id.all)
    private LinearLayout all;


    /**
     * The question is read at position item and the option texts at position l (index, or index *
     * 10), so the list must reach both positions for the index and i this page was built with.
     */
    private List<ReadDao> list;//单选题目类
    private List<ShoucangDao> zuoduiDaos;//做对题目类
    /**
     * The dataBase_ methods replace all three lists with fresh database reads before they use
     * them. The lists passed to the constructor are stored but not read by anything here.
     */
    private List<ErrorDao> zuocuoDaos, errorDaos;//做错题目类和错题类
    /**
     * Receiver created and registered in onViewCreated; it stays null when list is null, and both
     * destroy callbacks check it before unregistering.
     */
    private BroadcastReceiver br;
    /**
     * isClick turns true after the first pick and blocks later picks until onViewCreated resets
     * it. yejian selects night colors. isTrue holds the result of the last pick. yichu_cuoti,
     * tiaozhuan and jiexi are read from preferences and steer click and its broadcasts.
     */
    private boolean isClick, yejian, isTrue, yichu_cuoti, tiaozhuan, jiexi;
    /**
     * model selects numbering and lookup: 8 makes index the direct list position, 5 shows i out of
     * a fixed 10, and any other value uses groups of ten.
     */
    private int index, item, i, model;// item为list当中具体位置 i为在fragment当中具体位置 index为题组位置
    private String right;//正确答案
    /**
     * While zhenti is non-null, none of the three dataBase_ methods writes anything, so a pick is
     * shown on screen but not stored.
     */
    private String zhenti;//真题名称

    /**
     * Application context from MyApplication.context, used for preferences, colors, drawables and
     * the local broadcast manager. It is set in both the constructor and onViewCreated.
     */
    private Context mContext;

    /**
     * Returns the injected view only. Colors, texts and the receiver are set in onViewCreated,
     * which runs after injection has filled the fields.
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        // 在这里的話 只可以注入 view

        return x.view().inject(this, inflater, container);
    }

    /**
     * Builds the page for one question. index selects the group, i is the position inside it, and
     * list is the shared question list. The error and answer lists are stored for the dataBase_
     * methods, which reload them before any use.
     */
    public ReadContentFragmentChild1(String zhenti, int model, List<ErrorDao> errorDaos, List<ErrorDao> zuocuoDaos,
                                     List<ShoucangDao> zuoduiDaos, int index, int i, List<ReadDao> list) {
        // zhenti, list, model and i are stored even when list is null. Everything else depends on
        // list, so without it index stays 0 and right stays null.
        this.zhenti = zhenti;
        this.list = list;
        this.model = model;
        this.i = i;
        if (list != null) {
            // The type of the entry at index decides the group size. With index 2 and i 3, the
            // type "仔细阅读" gives item 2 * 5 + 3 = 13; any other type gives 2 * 10 + 3 = 23.
            if (list.get(index).getType().equals("仔细阅读"))
                item = index * 5 + i;
            else
                item = index * 10 + i;

            // Model 8 ignores the group arithmetic and uses index as the list position, so index 2
            // gives item 2 whatever i is.
            if (model == 8)
                item = index;
            // The correct letter that click compares with "A" to "O". A letter outside that range
            // marks no row green, and every pick then counts as wrong.
            right = list.get(item).getRight();
            this.index = index;
            this.zuocuoDaos = zuocuoDaos;
            this.zuoduiDaos = zuoduiDaos;
            this.errorDaos = errorDaos;
            // The no-argument constructor skips this line, which is why onViewCreated sets the
            // context again.
            mContext = MyApplication.context;
        }
        // Kept across a rotation: rebuilt through the no-argument constructor it would have no question.
        setRetainInstance(true);
    }

    /**
     * Used by the framework on recreation after a restart of the process (a rotation keeps the
     * instance). It leaves list null, so onViewCreated skips content and
     * receiver setup, and onDestroy has no receiver to unregister.
     */
    public ReadContentFragmentChild1() {

    }

    /**
     * Runs each time the view is built, including again on a retained instance after a rotation.
     * The steps are: read preferences, apply colors, then fill texts and register the receiver if
     * a list is present.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed for instances created through the no-argument constructor, which never set the
        // context; without this line, the preference lookups below would fail on such an instance.
        mContext = MyApplication.context;
        // The switch value decides in click whether a correct answer also removes the question
        // from the error table. If the key is absent, the field keeps its current value, false on
        // a new instance.
        SharedPreferences share = mContext.getSharedPreferences("cuoti_button", Context.MODE_PRIVATE);
        if (share.contains("switch")) {
            yichu_cuoti = share.getBoolean("switch", false);
        }
        // The same "shezhi_button" file also holds tiaozhuan and jiexi, read later in click. Here
        // only yejian matters, and it keeps its previous value when the key is missing.
        SharedPreferences share1 = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        if (share1.contains("yejian")) {
            yejian = share1.getBoolean("yejian", false);
        }
        // Night mode gives a dark root and white text on all seventeen text views. The receiver
        // repeats this later but leaves green and red options alone.
        if (yejian) {
            all.setBackgroundResource(R.color.gray_dark);
            read_1_qustion_num.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            read_1_vp_num.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_e.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_f.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_g.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_h.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_i.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_j.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_k.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_l.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_m.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_n.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            listen_tv_o.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            // Day mode gives a white root with black text. Here every option text is reset,
            // because a freshly built view has no option marked yet.
            all.setBackgroundResource(R.color.white);
            read_1_qustion_num.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            read_1_vp_num.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_e.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_f.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_g.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_h.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_i.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_j.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_k.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_l.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_m.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_n.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            listen_tv_o.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }

        // Re-enables picking on every view build, so a retained instance whose view is rebuilt can
        // be answered again, with no marks shown.
        isClick = false;
        int l;
        // With a null list, as after the no-argument constructor, the page keeps the layout's own
        // texts and registers no receiver, so br stays null.
        if (list != null) {
            // The question number comes from item, while the option texts below come from l; the
            // two can be different entries.
            read_1_qustion_num.setText(list.get(item).getQuestion_num());
            // Other models show the overall position: index 2 and i 3 in a list of 40 give
            // "24/40". Model 5 shows i + 1 out of a fixed 10, e.g. "4/10", and model 8 shows index
            // + 1 out of the list size, e.g. "3/40".
            if (model != 8 && model != 5) {
                read_1_vp_num.setText((index * 10 + i + 1) + "/" + list.size());
            } else if (model == 5)
                read_1_vp_num.setText((i + 1) + "/10");
            else
                read_1_vp_num.setText((index + 1) + "/" + list.size());

            // Model 8 reads options from the entry at index, and other models from the first entry
            // of the group of ten. Index 2 gives l 20 whatever i is, so all pages of one group
            // show the same option set.
            if (model == 8)
                l = index;
            else
                l = index * 10;
            // All fifteen option texts come from the single entry at l, through getAn1 to getAn15,
            // mapped in order to rows a to o.
            listen_tv_a.setText(list.get(l).getAn1());
            listen_tv_b.setText(list.get(l).getAn2());
            listen_tv_c.setText(list.get(l).getAn3());
            listen_tv_d.setText(list.get(l).getAn4());
            listen_tv_e.setText(list.get(l).getAn5());
            listen_tv_f.setText(list.get(l).getAn6());
            listen_tv_g.setText(list.get(l).getAn7());
            listen_tv_h.setText(list.get(l).getAn8());
            listen_tv_i.setText(list.get(l).getAn9());
            listen_tv_j.setText(list.get(l).getAn10());
            listen_tv_k.setText(list.get(l).getAn11());
            listen_tv_l.setText(list.get(l).getAn12());
            listen_tv_m.setText(list.get(l).getAn13());
            listen_tv_n.setText(list.get(l).getAn14());
            listen_tv_o.setText(list.get(l).getAn15());
            // The local broadcast manager delivers only intents sent inside this process, through
            // the same manager, like the ones click sends.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("readfragmentchild1");
            // The receiver lives only while this view does. It is created only when list is
            // set, and it listens for "readfragmentchild1" on the local broadcast manager, so only
            // broadcasts from inside this app arrive.
            br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 夜间模式切换后刷新颜色，已标为对错的选项保持原色
                    int data = intent.getIntExtra("position", -1);
                    // A missing "position" extra reads as -1. Every value except -2 is ignored, so
                    // this receiver only refreshes colors.
                    if (data == -2) {
                        // The setting is read again here because it may have changed since
                        // onViewCreated applied the first colors.
                        SharedPreferences share = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
                        if (share.contains("yejian")) {
                            yejian = share.getBoolean("yejian", false);
                        }
                        // Question and counter texts are recolored without conditions, and options
                        // only when they are not marked.
                        if (yejian) {
                            all.setBackgroundResource(R.color.gray_dark);
                            read_1_qustion_num.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            read_1_vp_num.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            // The text color itself is the only record of which option click
                            // marked. An option whose default color equals resolved green or red
                            // keeps it, and all others take the new theme color.
                            if ((listen_tv_a.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_a.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            if ((listen_tv_b.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_b.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            if ((listen_tv_c.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_c.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            if ((listen_tv_d.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_d.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            if ((listen_tv_e.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_e.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_e.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            if ((listen_tv_f.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_f.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_f.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            if ((listen_tv_g.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_g.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_g.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            if ((listen_tv_h.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_h.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_h.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            if ((listen_tv_i.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_i.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_i.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            if ((listen_tv_j.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_j.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_j.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            if ((listen_tv_k.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_k.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_k.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            if ((listen_tv_l.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_l.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_l.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            if ((listen_tv_m.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_m.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_m.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            if ((listen_tv_n.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_n.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_n.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                            if ((listen_tv_o.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_o.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_o.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        } else {
                            // Day branch of the same refresh. Background and counters turn to day
                            // colors, and unmarked options turn black.
                            all.setBackgroundResource(R.color.white);
                            read_1_qustion_num.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                            read_1_vp_num.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            // The same green and red test as in the night branch, so a marked
                            // right or wrong answer survives a theme switch in either direction.
                            if ((listen_tv_a.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_a.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            if ((listen_tv_b.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_b.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            if ((listen_tv_c.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_c.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            if ((listen_tv_d.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_d.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            if ((listen_tv_e.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_e.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_e.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            if ((listen_tv_f.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_f.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_f.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            if ((listen_tv_g.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_g.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_g.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            if ((listen_tv_h.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_h.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_h.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            if ((listen_tv_i.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_i.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_i.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            if ((listen_tv_j.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_j.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_j.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            if ((listen_tv_k.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_k.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_k.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            if ((listen_tv_l.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_l.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_l.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            if ((listen_tv_m.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_m.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_m.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            if ((listen_tv_n.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_n.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_n.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                            if ((listen_tv_o.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.green)
                                    && (listen_tv_o.getTextColors().getDefaultColor()) != ContextCompat.getColor(mContext, R.color.red))
                                listen_tv_o.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                        }
                    }
                }
            };
            // This is paired with the unregister call in onDestroyView. Every fragment instance
            // registers its own receiver, so all live instances react to one broadcast.
            localBroadcastManager.registerReceiver(br, intentFilter);
        }
    }

    /**
     * xUtils binds this method as the click listener of all fifteen option rows, so v is one of
     * those rows and the switch below finds it by id.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.listen_a, R.id.listen_b, R.id.listen_c, R.id.listen_d,
            R.id.listen_e, R.id.listen_f, R.id.listen_g, R.id.listen_h, R.id.listen_i, R.id.listen_j
            , R.id.listen_k, R.id.listen_l, R.id.listen_m, R.id.listen_n, R.id.listen_o
    })
    private void click(View v) {
        // Only the first pick on a view counts; later taps do nothing until onViewCreated resets
        // isClick.
        if (!isClick) {
            // The correct row is marked green with the right icon before the picked row is looked
            // at. Whatever the user picks, the right answer is revealed, and a wrong pick later
            // adds a red row next to it.
            if (right.equals("A")) {
                listen_image_a.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("B")) {
                listen_image_b.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("C")) {
                listen_image_c.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("D")) {
                listen_image_d.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("E")) {
                listen_image_e.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_e.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("F")) {
                listen_image_f.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_f.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("G")) {
                listen_image_g.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_g.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("H")) {
                listen_image_h.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_h.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("I")) {
                listen_image_i.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_i.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("J")) {
                listen_image_j.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_j.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("K")) {
                listen_image_k.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_k.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("L")) {
                listen_image_l.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_l.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("M")) {
                listen_image_m.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_m.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("N")) {
                listen_image_n.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_n.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (right.equals("O")) {
                listen_image_o.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_right));
                listen_tv_o.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            }
            // The action carries the group index: index 2 gives "readfragment22". Only receivers
            // registered for that exact action get the per-pick result.
            Intent intent = new Intent("readfragment2" + index);

            // Both settings are read at click time, so a change made after the page was built
            // still applies. A missing key leaves the field as it was, false on a new instance.
            SharedPreferences share = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
            if (share.contains("tiaozhuan")) {
                tiaozhuan = share.getBoolean("tiaozhuan", false);
            }
            if (share.contains("jiexi")) {
                jiexi = share.getBoolean("jiexi", false);
            }
            // Each case follows the same pattern for its letter: gray the picked row, compare the
            // letter with right, update the tables, then broadcast isTrue and tiaozhuan on the
            // group action.
            switch (v.getId()) {
                case R.id.listen_a:
                    // The gray background shows which row was picked. In a correct pick it is the
                    // only extra mark on the already green row.
                    listen_a.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    // Wrong pick: the row gets the red text and wrong icon, and the question goes
                    // into the wrong and error tables and out of the right table.
                    if (!right.equals("A")) {
                        listen_image_a.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_a.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        // The three writes run in order: add to zuocuo, remove from zuodui, add to
                        // error. Each write is skipped when the table already is in that state, so
                        // repeating them does no harm.
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        // Correct pick: the question leaves the wrong table and enters the right
                        // table. Removing it from the error table depends on the yichu_cuoti
                        // setting read in onViewCreated.
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        // With the switch off, a question answered wrongly before stays in the
                        // error table even after a correct answer.
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    // The group receiver gets the result and the jump setting. It is sent from
                    // inside the case, so a click that matches no case sends nothing on this
                    // action.
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                // Row B, and each row down to O, repeats the steps of row A with its own letter; a
                // change to one row must be made in all fifteen cases.
                case R.id.listen_b:
                    listen_b.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    // The compared letter has to match the row. A mismatch would mark the row red
                    // or count it as right for the wrong option.
                    if (!right.equals("B")) {
                        listen_image_b.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_b.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                case R.id.listen_c:
                    listen_c.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    if (!right.equals("C")) {
                        listen_image_c.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_c.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                case R.id.listen_d:
                    listen_d.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    if (!right.equals("D")) {
                        listen_image_d.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_d.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                case R.id.listen_e:
                    listen_e.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    if (!right.equals("E")) {
                        listen_image_e.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_e.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                case R.id.listen_f:
                    listen_f.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    if (!right.equals("F")) {
                        listen_image_f.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_f.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                case R.id.listen_g:
                    listen_g.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    if (!right.equals("G")) {
                        listen_image_g.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_g.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                case R.id.listen_h:
                    listen_h.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    if (!right.equals("H")) {
                        listen_image_h.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_h.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                case R.id.listen_i:
                    listen_i.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    if (!right.equals("I")) {
                        listen_image_i.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_i.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                case R.id.listen_j:
                    listen_j.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    if (!right.equals("J")) {
                        listen_image_j.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_j.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                case R.id.listen_k:
                    listen_k.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    if (!right.equals("K")) {
                        listen_image_k.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_k.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                case R.id.listen_l:
                    listen_l.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    if (!right.equals("L")) {
                        listen_image_l.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_l.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                case R.id.listen_m:
                    listen_m.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    if (!right.equals("M")) {
                        listen_image_m.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_m.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                case R.id.listen_n:
                    listen_n.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    if (!right.equals("N")) {
                        listen_image_n.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_n.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                case R.id.listen_o:
                    listen_o.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                    if (!right.equals("O")) {
                        listen_image_o.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.exam_wrong));
                        listen_tv_o.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                        isTrue = false;
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti)
                            dataBase_error(false, list.get(item).getId());
                        isTrue = true;
                    }
                    intent.putExtra("isTrue", isTrue);
                    intent.putExtra("tiaozhuan", tiaozhuan);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
                // Not reached by the fifteen bound ids. Reaching it would leave isTrue at its last
                // value and send no group broadcast.
                default:
                    break;
            }
            // Set only after all writes and the group broadcast, which locks the page against a
            // second pick.
            isClick = true;
            // Second broadcast on the fixed "readfragment" action, with the position i inside the
            // group and the result, for any listener not tied to one group.
            Intent intent1 = new Intent("readfragment");
            intent1.putExtra("position", i);
            intent1.putExtra("isTrue", isTrue);
            // The jiexi setting is attached only for a wrong answer. A listener that reads it for
            // a correct answer gets its own default.
            if (!isTrue) {
                intent1.putExtra("jiexi", jiexi);
            }
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
        }
    }

    // 做错的题
    private void dataBase_zuocuo(boolean isShoucang, int id) {
        // Remains false unless some stored entry matches the id and the cet of the first list
        // entry.
        boolean isHave = false;
        // A non-null zhenti skips all reads and writes of the wrong table.
        if (zhenti == null) {
            // The loop has no break. isHave is true if any entry matches both id and the cet of
            // list.get(0). The list is re-read first, so the check sees the table as it stands,
            // also on a page built anew with the lists its passage was given.
            zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_read", list.get(index).getCet());
            for (int i = 0; i < zuocuoDaos.size(); i++) {
                if (zuocuoDaos.get(i).getId() == id && zuocuoDaos.get(i).getCet().equals(list.get(0).getCet())) {
                    isHave = true;
                }
            }
            // Adds only when missing and removes only when present, so the table holds at most one
            // entry for this cet and id; any other case writes nothing.
            if (isShoucang && !isHave) {
                MyDataBase.getSingle().add_error("zuocuo_read", list.get(index).getCet(), id);
            } else if (!isShoucang && isHave) {
                // Deletes using the cet of list.get(index), the same key as the search above.
                MyDataBase.getSingle().delete_error("zuocuo_read", list.get(index).getCet(), id);
            }
        }
    }


    // 做对的题
    private void dataBase_zuodui(boolean isShoucang, int id) {
        // Tracks whether the right table already holds this question.
        boolean isHave = false;
        // As with the wrong table, a set zhenti leaves the right table untouched.
        if (zhenti == null) {
            // Reloads the right table for the cet of list.get(index), so the check works on the
            // stored rows, not on the list handed to the constructor.
            zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_read", list.get(index).getCet());
            for (int i = 0; i < zuoduiDaos.size(); i++) {
                // With no break, the loop checks every row, and any match on id plus the cet of
                // list.get(0) sets isHave.
                if (zuoduiDaos.get(i).getId() == id && zuoduiDaos.get(i).getCet().equals(list.get(0).getCet())) {
                    isHave = true;
                }
            }
            // Adds the question to the right table only if it is absent, so repeated correct
            // answers make no duplicates.
            if (isShoucang && !isHave) {
                MyDataBase.getSingle().add_error("zuodui_read", list.get(index).getCet(), id);
            } else if (!isShoucang && isHave) {
                // A wrong answer removes an earlier correct record, so one question sits in at
                // most one of the right and wrong tables after a pick.
                MyDataBase.getSingle().delete_error("zuodui_read", list.get(index).getCet(), id);
            }
        }
    }

    // 错题
    private void dataBase_error(boolean isError, int id) {
        // Tracks whether the error table already holds this question.
        boolean isHave = false;
        // A set zhenti leaves the error table unchanged, like the other two tables.
        if (zhenti == null) {
            // The list is reloaded before the check, so it sees the current table. The result is
            // cast to List<ErrorDao> without a type check.
            errorDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("error_read", list.get(0).getCet());
            // Unlike the other two methods, this one reads and writes with the cet of list.get(0)
            // rather than list.get(index).
            for (int i = 0; i < errorDaos.size(); i++) {
                if (errorDaos.get(i).getId() == id && errorDaos.get(i).getCet().equals(list.get(0).getCet())) {
                    isHave = true;
                }
            }

            // isError true adds a missing row; false removes an existing row, and click passes
            // false only when yichu_cuoti is on.
            if (isError && !isHave) {
                MyDataBase.getSingle().add_error("error_read", list.get(0).getCet(), id);
            } else if (!isError && isHave) {
                // Deletes the row keyed by the cet of list.get(0) and the question id.
                MyDataBase.getSingle().delete_error("error_read", list.get(0).getCet(), id);
            }
        }
    }


    @Override
    public void onDestroyView() {
        // The receiver works on this view's text fields, so it is dropped together with the view;
        // onViewCreated registers a new one for the next view.
        super.onDestroyView();
        // A rebuilt view registers a new receiver, so the one for this view goes with it.
        if (br != null) {
            // mContext is set by this point whenever br exists, because br is only created in
            // onViewCreated after mContext is assigned.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br);
        }
    }

    @Override
    public void onDestroy() {
        // After onDestroyView the receiver is already unregistered, so this second call removes
        // nothing more from the local broadcast manager.
        super.onDestroy();
        // br keeps pointing at the old receiver after onDestroyView. This check only skips pages
        // that never registered one, such as those built without a list.
        if (br != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br);
        }
    }

}

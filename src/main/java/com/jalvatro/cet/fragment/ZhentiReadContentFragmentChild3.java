/*
 * Shows one multiple-choice question from a shared list of reading rows, with four options, a
 * counter, and colours taken from shared preferences. The constructor picks the row from index,
 * subIndex and model. onViewCreated fills the views and listens for "readfragmentchild3"
 * broadcasts that re-apply the colours. Each option tap paints that option, notifies the host
 * through "readfragment" (first tap only) and "readfragment2" broadcasts, and updates three stored
 * sets of question ids: "zuocuo_read_mokao", "zuodui_read_mokao" and "error_read". The three id
 * lists passed in are caches, and each update method reloads its cache from MyDataBase after
 * writing.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.viewpagerfragmentlayoutreadcontent3)
@SuppressLint("ValidFragment")
public class ZhentiReadContentFragmentChild3 extends Fragment {

    @ViewInject(R.id.all)
    private LinearLayout all;
    @ViewInject(R.id.read_tv_title_ques)
    private TextView read_tv_title_ques;
    @ViewInject(R.id.read_3_vp_num)
    private TextView read_3_vp_num;
    @ViewInject(R.id.read_a)
    private LinearLayout read_a;
    @ViewInject(R.id.read_b)
    private LinearLayout read_b;
    @ViewInject(R.id.read_c)
    private LinearLayout read_c;
    @ViewInject(R.id.read_d)
    private LinearLayout read_d;
    @ViewInject(R.id.read_tv_a)
    private TextView read_tv_a;
    @ViewInject(R.id.read_tv_b)
    private TextView read_tv_b;
    @ViewInject(R.id.read_tv_c)
    private TextView read_tv_c;
    @ViewInject(R.id.read_tv_d)
    private TextView read_tv_d;

    /**
     * Row of list that this page shows. It is set once in the constructor and used by every view
     * fill and every database update.
     */
    private int item;
    private List<ReadDao> list;
    private BroadcastReceiver broadcastReceiver;
    private boolean isClick;
    /**
     * Guards the "readfragment" broadcast, so the host hears about this question only on its first
     * tap, however many options are tapped afterwards.
     */
    private boolean answered;
    /**
     * When true, the page uses the gray_dark background with white text; otherwise it uses a white
     * background with black text.
     */
    private boolean yejian;
    /**
     * Letter of the correct option; each click case compares it with its own letter, "A" to "D".
     */
    private String right;
    /**
     * Read again from the "shezhi_button" preferences on each click and passed on in the
     * "readfragment2" broadcast.
     */
    private boolean tiaozhuan;
    /**
     * Read from the "cuoti_button" preferences. When true, a correct answer also removes the id
     * from "error_read".
     */
    private boolean yichu_cuoti;
    /**
     * Value 8 makes index the row itself, and value 5 changes the counter; see the constructor and
     * onViewCreated.
     */
    private int model;
    private int index;
    private int subIndex;
    /**
     * Cached contents of the stored id sets. The dataBase_ methods replace them after every write,
     * so their duplicate checks see the current state.
     */
    private List<ErrorDao> zuocuoDaos;
    private List<ShoucangDao> zuoduiDaos;
    private List<ErrorDao> errorDaos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils builds the view from the @ContentView layout and fills the @ViewInject fields,
        // which onViewCreated then uses.
        return x.view().inject(this, inflater, container);
    }

    /**
     * Works out item from the outer index and the sub-question i. Rows of type "仔细阅读" come in
     * blocks of five and others in blocks of ten: index 1 with i 2 gives row 7 for the first kind
     * and row 12 for the second. The type test reads row index, not the computed row. Model 8
     * ignores i and uses index directly. With a null list, every field except list, model and
     * subIndex keeps its default, and onViewCreated stops after setting the colours.
     */
    public ZhentiReadContentFragmentChild3(int model, List<ErrorDao> errorDaos,List<ErrorDao> zuocuoDaos, List<ShoucangDao> zuoduiDaos, int index,int i, List<ReadDao> list) {
        this.list = list;
        this.model = model;
        this.subIndex = i;
        if (list != null) {
            if (list.get(index).getType().equals("仔细阅读")) {
                this.item = index * 5 + i;
            } else {
                this.item = index * 10 + i;
            }
            if (model == 8) {
                this.item = index;
            }
            // right is read from the computed row, so the model 8 override has to run before this
            // line.
            this.right = list.get(this.item).getRight();
            this.index = index;
            this.zuocuoDaos = zuocuoDaos;
            this.zuoduiDaos = zuoduiDaos;
            this.errorDaos = errorDaos;
        }
        // Kept across a rotation: rebuilt through the no-argument constructor it would have no question.
        setRetainInstance(true);
    }

    /**
     * Leaves list null, so a page built this way only gets its colours and shows no question.
     */
    public ZhentiReadContentFragmentChild3() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each preference is read only when its key exists. Without the key, the flag keeps its
        // current value, which a retained instance may carry over from its previous view.
        SharedPreferences share_cuoti = getActivity().getSharedPreferences("cuoti_button", Context.MODE_PRIVATE);
        if (share_cuoti.contains("switch")) {
            this.yichu_cuoti = share_cuoti.getBoolean("switch", false);
        }
        SharedPreferences share_shezhi = getActivity().getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        if (share_shezhi.contains("yejian")) {
            this.yejian = share_shezhi.getBoolean("yejian", false);
        }
        // Colours are set on every view creation and before the null-list check, so even an empty
        // page matches the setting.
        if (this.yejian) {
            this.all.setBackgroundResource(R.color.gray_dark);
            this.read_tv_title_ques.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            this.read_3_vp_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            this.read_tv_a.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            this.read_tv_b.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            this.read_tv_c.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            this.read_tv_d.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else {
            this.all.setBackgroundResource(R.color.white);
            this.read_tv_title_ques.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            this.read_3_vp_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            this.read_tv_a.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            this.read_tv_b.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            this.read_tv_c.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            this.read_tv_d.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        }

        this.isClick = false;
        if (this.list == null) {
            return;
        }

        this.read_tv_title_ques.setText(this.list.get(this.item).getQuestion());

        // The default branch shows the number of row item. For example, index 1 and subIndex 2
        // show "8/" followed by the list size. Model 5 always shows a denominator of 1.
        if (model == 8 || model == 5) {
            if (model == 5) {
                this.read_3_vp_num.setText((this.subIndex + 1) + "/" + 1);
            } else {
                // Model 8 counts pages by index: index 0 in a 20-row list shows "1/20".
                this.read_3_vp_num.setText((this.index + 1) + "/" + this.list.size());
            }
        } else {
            this.read_3_vp_num.setText((this.item + 1) + "/" + this.list.size());
        }

        this.read_tv_a.setText(this.list.get(this.item).getAn1());
        this.read_tv_b.setText(this.list.get(this.item).getAn2());
        this.read_tv_c.setText(this.list.get(this.item).getAn3());
        this.read_tv_d.setText(this.list.get(this.item).getAn4());


        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("readfragmentchild3");
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only position -2 triggers a recolour. A missing extra reads as -1 and, like
                // every other value, is ignored. The setting is read again, so a change made
                // elsewhere shows on this page without rebuilding it.
                if (intent.getIntExtra("position", -1) == -2) {
                    SharedPreferences share = getActivity().getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
                    if (share.contains("yejian")) {
                        yejian = share.getBoolean("yejian", false);
                    }
                    if (yejian) {
                        all.setBackgroundResource(R.color.gray_dark);
                        read_tv_title_ques.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        read_3_vp_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        read_tv_a.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        read_tv_b.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        read_tv_c.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        read_tv_d.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    } else {
                        all.setBackgroundResource(R.color.white);
                        read_tv_title_ques.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        read_3_vp_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        read_tv_a.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        read_tv_b.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        read_tv_c.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        read_tv_d.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    }
                }
            }
        };
        // Registered on every view creation and unregistered in onDestroyView.
        localBroadcastManager.registerReceiver(this.broadcastReceiver, intentFilter);
    }


    /**
     * Handles all four options the same way, differing only in the letter compared. Every tap, not
     * only the first, rewrites the stored sets and sends "readfragment2", so a later tap replaces
     * what an earlier one recorded. The chosen option is painted gray and no background is reset
     * anywhere, so earlier picks stay marked.
     */
    @Event(value = {R.id.read_a, R.id.read_b, R.id.read_c, R.id.read_d}, type = View.OnClickListener.class)
    private void click(View v) {
        // Built before the switch and sent at the end of every case, carrying the tiaozhuan value
        // just read.
        Intent intent = new Intent("readfragment2");
        SharedPreferences share = getActivity().getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        if (share.contains("tiaozhuan")) {
            tiaozhuan = share.getBoolean("tiaozhuan", false);
        }
        switch (v.getId()) {
            case R.id.read_a:
                if (!this.answered) {
                    // ti 1 and position subIndex tell the host which sub-question was answered.
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti", 1);
                    intent1.putExtra("position", this.subIndex);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    this.answered = true;
                }
                this.read_a.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
                // Wrong pick: add the id to "zuocuo_read_mokao" and "error_read", and remove it
                // from "zuodui_read_mokao". For example, if right is "B" and A is tapped, the id
                // goes into the wrong set; tapping B afterwards takes it out again and adds it to
                // the correct set.
                if (!right.equals("A")) {
                    dataBase_zuocuo(true,list.get(item).getId());
                    dataBase_zuodui(false,list.get(item).getId());
                    dataBase_error(true,list.get(item).getId());
                } else {
                    // Correct pick does the reverse, except that "error_read" keeps the id unless
                    // yichu_cuoti is on.
                    dataBase_zuocuo(false,list.get(item).getId());
                    dataBase_zuodui(true,list.get(item).getId());
                    if(yichu_cuoti){
                        dataBase_error(false,list.get(item).getId());
                    }
                }

                intent.putExtra("tiaozhuan", this.tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            case R.id.read_b:
                if (!this.answered) {
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti", 1);
                    intent1.putExtra("position", this.subIndex);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    this.answered = true;
                }
                this.read_b.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
                // Same steps as the A case, judged against "B"; the C and D cases follow the same
                // pattern.
                if (!right.equals("B")) {
                    dataBase_zuocuo(true,list.get(item).getId());
                    dataBase_zuodui(false,list.get(item).getId());
                    dataBase_error(true,list.get(item).getId());
                } else {
                    dataBase_zuocuo(false,list.get(item).getId());
                    dataBase_zuodui(true,list.get(item).getId());
                    if(yichu_cuoti){
                        dataBase_error(false,list.get(item).getId());
                    }
                }
                intent.putExtra("tiaozhuan", this.tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            case R.id.read_c:
                if (!this.answered) {
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti", 1);
                    intent1.putExtra("position", this.subIndex);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    this.answered = true;
                }
                this.read_c.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
                if (!right.equals("C")) {
                    dataBase_zuocuo(true,list.get(item).getId());
                    dataBase_zuodui(false,list.get(item).getId());
                    dataBase_error(true,list.get(item).getId());
                } else {
                    dataBase_zuocuo(false,list.get(item).getId());
                    dataBase_zuodui(true,list.get(item).getId());
                    if(yichu_cuoti){
                        dataBase_error(false,list.get(item).getId());
                    }
                }
                intent.putExtra("tiaozhuan", this.tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            case R.id.read_d:
                if (!this.answered) {
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti", 1);
                    intent1.putExtra("position", this.subIndex);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    this.answered = true;
                }
                this.read_d.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
                if (!right.equals("D")) {
                    dataBase_zuocuo(true,list.get(item).getId());
                    dataBase_zuodui(false,list.get(item).getId());
                    dataBase_error(true,list.get(item).getId());
                } else {
                    dataBase_zuocuo(false,list.get(item).getId());
                    dataBase_zuodui(true,list.get(item).getId());
                    if(yichu_cuoti){
                        dataBase_error(false,list.get(item).getId());
                    }
                }
                intent.putExtra("tiaozhuan", this.tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
        }
    }

    /**
     * Keeps id in the "zuocuo_read_mokao" set when isShoucang is true and out of it when false. It
     * writes only when the cached list disagrees, so repeated taps never add duplicates. Presence
     * is matched on the id and on the cet of row 0, while the writes and the reload use the cet of
     * row index. zuocuoDaos must be non-null.
     */
    private void dataBase_zuocuo(boolean isShoucang,int id) {
        boolean isHave = false;
        for (int i = 0; i < this.zuocuoDaos.size(); i++) {
            if (this.zuocuoDaos.get(i).getId() == id && this.zuocuoDaos.get(i).getCet().equals(this.list.get(0).getCet())) {
                isHave = true;
            }
        }

        if (isShoucang && !isHave) {
            MyDataBase.getSingle().add_error("zuocuo_read_mokao", this.list.get(this.index).getCet(), id);
        } else if (!isShoucang && isHave) {
            MyDataBase.getSingle().delete_error("zuocuo_read_mokao", this.list.get(this.index).getCet(), id);
        }
        // The cache is reloaded whether or not a write happened, so the next call compares against
        // the stored state.
        this.zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_read_mokao", this.list.get(this.index).getCet());
    }

    /**
     * Same add-or-remove rule as dataBase_zuocuo, applied to the "zuodui_read_mokao" set and
     * cached in zuoduiDaos.
     */
    private void dataBase_zuodui(boolean isShoucang,int id) {
        boolean isHave = false;
            for (int i = 0; i < this.zuoduiDaos.size(); i++) {
                if (this.zuoduiDaos.get(i).getId() == id && this.zuoduiDaos.get(i).getCet().equals(this.list.get(0).getCet())) {
                    isHave = true;
                }
            }

            if (isShoucang && !isHave) {
                MyDataBase.getSingle().add_error("zuodui_read_mokao", this.list.get(this.index).getCet(), id);
            } else if (!isShoucang && isHave) {
                MyDataBase.getSingle().delete_error("zuodui_read_mokao", this.list.get(this.index).getCet(), id);
            }
            this.zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_read_mokao", this.list.get(this.index).getCet());

    }

    /**
     * Same rule for "error_read", except that both the presence check and the writes use the cet
     * of row 0.
     */
    private void dataBase_error(boolean isError,int id) {
        boolean isHave = false;
        for (int i = 0; i < this.errorDaos.size(); i++) {
            if (this.errorDaos.get(i).getId() == id&&errorDaos.get(i).getCet().equals(list.get(0).getCet())) {
                isHave = true;
            }
        }

        if (isError && isHave == false) {
            MyDataBase.getSingle().add_error("error_read", this.list.get(0).getCet(), id);
        } else if (!isError && isHave == true) {
            MyDataBase.getSingle().delete_error("error_read", this.list.get(0).getCet(), id);
        }
        this.errorDaos= (List<ErrorDao>) MyDataBase.getSingle().search_error_save("error_read",this.list.get(0).getCet());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // broadcastReceiver stays null when list was null, because onViewCreated returns before
        // creating it.
        if (this.broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.broadcastReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // Because setRetainInstance is on, this runs when the host activity finishes, not on
        // rotation.
        super.onDestroy();
        if (this.broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.broadcastReceiver);
        }
    }
}

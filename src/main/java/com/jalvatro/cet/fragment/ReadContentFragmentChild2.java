/*
 * Shows one reading-exam question as a page: a title, a position counter and a list of choices
 * drawn by Read_2_ListviewAdapter. The constructor takes the question lists and works out which
 * entry to show. onViewCreated then fills the injected views, paints day or night colors from the
 * "yejian" flag in the "shezhi_button" preferences and registers a local receiver for the
 * "readfragmentchild2" action. The receiver repaints the page and the adapter's rows when the flag
 * changes. It stays registered until the view or the fragment is destroyed.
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
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.adpater.Read_2_ListviewAdapter;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.mobile.MyApplication;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("ValidFragment")
@ContentView(R.layout.viewpagerfragmentlayoutreadcontent2)
public class ReadContentFragmentChild2 extends Fragment {

    /**
     * Selects how item and the counter are derived: 8 makes item equal to index, 5 shows the
     * counter out of 10, and any other value uses group arithmetic.
     */
    private int model;
    private List<ReadDao> list;
    /**
     * Position of this question inside its group; it is added to the group offset when item is
     * computed.
     */
    private int i;
    private BroadcastReceiver br;
    private String zhenti;
    private Context mContext;
    private Read_2_ListviewAdapter adapter;
    /**
     * Index into list of the question this page shows, fixed once in the constructor.
     */
    private int item;
    private List<ErrorDao> zuocuoDaos;
    private List<ShoucangDao> zuoduiDaos;
    private int index;
    @ViewInject(R.id.all)
    private LinearLayout all;
    @ViewInject(R.id.rend_listview)
    private ListView rend_listview;
    @ViewInject(R.id.read2_tv_title_ques)
    private TextView read2_tv_title_ques;
    @ViewInject(R.id.read_2_vp_num)
    private TextView read_2_vp_num;
    /**
     * Night-mode flag; stays false unless the preferences hold the "yejian" key.
     */
    private boolean yejian;
    private List<ErrorDao> errorDaos;
    private List<ReadDao> listcopy;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields here,
        // so all, the list view and both text views exist by onViewCreated.
        return x.view().inject(this, inflater, container);
    }

    /**
     * The group size comes from the entry at index: "仔细阅读" entries step by 5, others by 10. For
     * example, index 2 and i 3 give item 13 or 23. list.get(index) needs index below list.size(),
     * even for model 8.
     */
    public ReadContentFragmentChild2(String zhenti, int model, List<ErrorDao> errorDaos, List<ErrorDao> zuocuoDaos,
                                     List<ShoucangDao> zuoduiDaos, int index, int i, List<ReadDao> list) {
        this.list = list;
        listcopy = list;
        this.zhenti = zhenti;
        this.model = model;
        this.i = i;
        if (list != null) {
            if (list.get(index).getType().equals("仔细阅读")) {
                item = (index * 5 + i);
            } else {
                item = (index * 10 + i);
            }
            // This overrides the group result, but only after the type check above has already
            // read list.get(index).
            if (model == 8) {
                item = index;
            }
            this.index = index;
            this.zuocuoDaos = zuocuoDaos;
            this.zuoduiDaos = zuoduiDaos;
            this.errorDaos = errorDaos;
        }
        // Kept across a rotation: rebuilt through the no-argument constructor it would have no question.
        setRetainInstance(true);
    }

    /**
     * This is the constructor the framework uses when it recreates the fragment after a restart of
     * the process (a rotation keeps the instance). With it, list
     * stays null, so onViewCreated applies only the colors and skips the question, the adapter and
     * the receiver.
     */
    public ReadContentFragmentChild2() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application context is kept so the same LocalBroadcastManager instance is used for
        // registering and unregistering.
        mContext = MyApplication.context;

        SharedPreferences share1 = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        // Without the key, yejian keeps its current value instead of being reset.
        if (share1.contains("yejian")) {
            yejian = share1.getBoolean("yejian", false);
        }
        if (yejian) {
            all.setBackgroundResource(R.color.gray_dark);
            read2_tv_title_ques.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            read_2_vp_num.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            all.setBackgroundResource(R.color.white);
            read2_tv_title_ques.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            read_2_vp_num.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }


        if (list != null) {
            // item must lie within list, or this lookup throws.
            read2_tv_title_ques.setText(list.get(item).getQuestion());
            // Model 5 counts within a group of 10 and model 8 counts passages. Otherwise the
            // position is the question's own entry, item, across groups, so index 1, i 4 shows
            // "15/" plus the list size with groups of 10 and "10/" with groups of 5.
            if (model == 8 || model == 5) {
                if (model == 5) {
                    read_2_vp_num.setText((i + 1) + "/10");
                } else {
                    read_2_vp_num.setText((index + 1) + "/" + list.size());
                }
            } else {
                read_2_vp_num.setText((item + 1) + "/" + list.size());
            }
            // -1 and false stand for no choice picked yet; the click handler below passes the
            // picked choice and true instead.
            adapter = new Read_2_ListviewAdapter(zhenti, model,
                    -1, false, errorDaos, zuocuoDaos, zuoduiDaos, index, item, list, mContext);

            rend_listview.setAdapter(adapter);
            // A click swaps in a new adapter rather than updating the old one. The adapter field
            // then points at the new one, and the receiver below colors that adapter's views.
            adapter.SetOnListviewItemClick(new Read_2_ListviewAdapter.ListviewItemClick() {
                @Override
                public void fileLoaded(int click) {
                    adapter = new Read_2_ListviewAdapter(zhenti, model,
                            click, true, errorDaos, zuocuoDaos, zuoduiDaos, index, item, list, mContext);
                    rend_listview.setAdapter(adapter);
                }
            });
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("readfragmentchild2");
            br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra reads as -1. Only -2 triggers a repaint; every other
                    // position is ignored here.
                    final int position = intent.getIntExtra("position", -1);
                    if (position==-2){
                        // The preferences are read again, so a flag saved after onViewCreated
                        // takes effect without rebuilding the page.
                        SharedPreferences share = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
                        if (share.contains("yejian")) {
                            yejian = share.getBoolean("yejian", false);
                        }
                        if (yejian) {
                            // The adapter's row views can be null before they are bound, so each
                            // one is checked before it is painted.
                            if (adapter.all != null) {
                                adapter.all.setBackgroundResource(R.color.gray_dark);
                            }
                            if (adapter.all1 != null) {
                                adapter.all1.setBackgroundResource(R.color.gray_dark);
                            }
                            if (adapter.all2 != null) {
                                adapter.all2.setBackgroundResource(R.color.gray_dark);
                            }
                            if (adapter.all3 != null) {
                                adapter.all3.setBackgroundResource(R.color.gray_dark);
                            }
                            if (adapter.all4 != null) {
                                adapter.all4.setBackgroundResource(R.color.gray_dark);
                            }
                            all.setBackgroundResource(R.color.gray_dark);
                            read2_tv_title_ques.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            read_2_vp_num.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        } else {
                            if (adapter.all != null) {
                                adapter.all.setBackgroundResource(R.color.white);
                            }
                            if (adapter.all1 != null) {
                                adapter.all1.setBackgroundResource(R.color.white);
                            }
                            if (adapter.all2 != null) {
                                adapter.all2.setBackgroundResource(R.color.white);
                            }
                            if (adapter.all3 != null) {
                                adapter.all3.setBackgroundResource(R.color.white);
                            }
                            if (adapter.all4 != null) {
                                adapter.all4.setBackgroundResource(R.color.white);
                            }
                            all.setBackgroundResource(R.color.white);
                            read2_tv_title_ques.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                            read_2_vp_num.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                        }
                    }
                }
            };
            // Registered once per created view, and only when list is set; the matching removal is
            // in onDestroyView.
            localBroadcastManager.registerReceiver(br, intentFilter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A rebuilt view registers a new receiver, so the one for this view goes with it.
        if (br != null) {
            // Without this, the receiver would keep repainting views of a destroyed layout when a
            // later broadcast arrives.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // br still refers to the last receiver registered, so this repeats the removal
        // onDestroyView already made for that view.
        if (br != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br);
        }
    }
}

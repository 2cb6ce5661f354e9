/*
 * Shows one question of a reading set inside a pager page. The constructor picks which row of the
 * shared question list to show. onViewCreated then fills the title, the counter and a
 * ZhentiRead_2_ListviewAdapter for that row. Night-mode colours come from the "yejian" flag in the
 * "shezhi_button" preferences; it is read when the view is built and again when a broadcast asks
 * for it. A local broadcast on action "readfragmentchild2" can rebuild the adapter with a chosen
 * option or recolour the page. Its receiver is registered once per view and unregistered in
 * onDestroyView and onDestroy.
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
import com.jalvatro.cet.adpater.ZhentiRead_2_ListviewAdapter;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.viewpagerfragmentlayoutreadcontent2)
@SuppressLint("ValidFragment")
public class ZhentiReadContentFragmentChild2 extends Fragment {

    /**
     * Null until injection runs in onCreateView, so it is only touched from onViewCreated onward.
     */
    @ViewInject(R.id.rend_listview)
    private ListView rend_listview;

    /**
     * Replaced by the broadcast receiver whenever an option number arrives, so it always points at
     * the newest adapter.
     */
    private ZhentiRead_2_ListviewAdapter adapter;
    private List<ReadDao> list;
    /**
     * Gets the same reference as list in the constructor, not a separate copy.
     */
    private List<ReadDao> listcopy;
    private BroadcastReceiver br;

    @ViewInject(R.id.all)
    private LinearLayout all;
    @ViewInject(R.id.read2_tv_title_ques)
    private TextView read2_tv_title_ques;
    @ViewInject(R.id.read_2_vp_num)
    private TextView read_2_vp_num;
    /**
     * Row position in list of the question shown, worked out in the constructor and used for the
     * title, the counter and the adapter.
     */
    private int item;
    private int index;
    private int i;
    /**
     * Night-mode flag, refreshed from preferences in onViewCreated and on a -2 broadcast.
     */
    private boolean yejian;
    private int model;
    private String right;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before onViewCreated, which dereferences all, the two TextViews and
        // rend_listview.
        return x.view().inject(this, inflater, container);
    }

    /**
     * These three lists are only passed through to each adapter this fragment builds.
     */
    private List<ErrorDao> zuocuoDaos;
    private List<ErrorDao> errorDaos;
    private List<ShoucangDao> zuoduiDaos;

    /**
     * item is derived from index and i. With index 2 and i 3, a 仔细阅读 row gives item 13 and any
     * other type gives 23. Model 8 ignores i and uses index itself.
     */
    public ZhentiReadContentFragmentChild2(int model,List<ErrorDao> errorDaos,List<ErrorDao> zuocuoDaos,List<ShoucangDao>zuoduiDaos,int index, int i, List<ReadDao> list) {
        this.list = list;
        listcopy=list;
        this.model = model;
        this.i = i;
        // With a null list, item stays 0 and the other fields keep their defaults.
        if (list != null) {
            // The type is read from the row at position index, not at the computed item.
            if (list.get(index).getType().equals("仔细阅读")) {
                item = index * 5 + i;
            } else {
                item = index * 10 + i;
            }
           if(model==8){
               item=index;
           }
            // Throws if item is past the end of list, so callers must pass an index and i that fit
            // its size.
            right = list.get(item).getRight();
            this.index = index;
            this.zuocuoDaos=zuocuoDaos;
            this.zuoduiDaos=zuoduiDaos;
            this.errorDaos=errorDaos;
        }
        // Kept across a rotation: rebuilt through the no-argument constructor it would have no question.
        setRetainInstance(true);
    }


    /**
     * Leaves list null, so onViewCreated only applies colours and registers no receiver.
     */
    public ZhentiReadContentFragmentChild2() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences share = getActivity().getSharedPreferences("shezhi_button",
                Context.MODE_PRIVATE);
        // Without the key, yejian keeps its current value: false on a new instance, or the last
        // value read on a retained one.
        if (share.contains("yejian")) {
            yejian = share.getBoolean("yejian", false);
        }

        if (yejian) {
            all.setBackgroundResource(R.color.gray_dark);
            read2_tv_title_ques.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            read_2_vp_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else {
            all.setBackgroundResource(R.color.white);
            read2_tv_title_ques.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            read_2_vp_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        }
        if(list!=null) {
            read2_tv_title_ques.setText(list.get(item).getQuestion());
            // Counter text: model 5 shows "i+1/1", model 8 "index+1/size", and other models the
            // number of row item. With index 1 and i 2 that reads "13/size" (or "8/size" for 仔细阅读).
            if(model==8||model==5){
                if(model==5){
                    read_2_vp_num.setText((i + 1) + "/1");
                }else {
                    read_2_vp_num.setText((index + 1) + "/" + list.size());
                }
            }else {
                read_2_vp_num.setText(item + 1 + "/" +list.size());
            }
            // The first adapter gets -1 and false. The receiver later passes the chosen option
            // number and true instead.
            adapter = new ZhentiRead_2_ListviewAdapter(model,-1,false,errorDaos,zuocuoDaos,zuoduiDaos,index,item,list,getActivity());
            rend_listview.setAdapter(adapter);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("readfragmentchild2");
            // Created anew on every onViewCreated and stored in br so the destroy callbacks can
            // unregister it.
            br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int position = intent.getIntExtra("position", -1);
                    int num=intent.getIntExtra("index",-1);
                    int getitem=intent.getIntExtra("item",-1);
                    // Compares the broadcast's "item" extra with the sub-question number i, not
                    // with the row field item. If the extra is missing it reads -1.
                    if (i==getitem) {
                        // An "index" extra of -1, or none at all, leaves the current adapter in
                        // place.
                        if(num!=-1) {
                            // Because this replaces the field, a later -2 broadcast recolours this
                            // adapter's views rather than the first one's.
                            adapter = new ZhentiRead_2_ListviewAdapter(model, num, true,errorDaos,zuocuoDaos,zuoduiDaos,index,item,list,getActivity());
                            rend_listview.setAdapter(adapter);
                        }
                    }
                    // A position of -2 is the recolour request. It is handled even when the item
                    // check above did not match.
                    if (position == -2) {
                        SharedPreferences share = getActivity().getSharedPreferences("shezhi_button",
                                Context.MODE_PRIVATE);
                        if (share.contains("yejian")) {
                            yejian = share.getBoolean("yejian", false);
                        }
                        if (yejian) {
                            // Each of the adapter's five exposed views can be null, and each is
                            // recoloured only when set.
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
                            read2_tv_title_ques.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            read_2_vp_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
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
                            read2_tv_title_ques.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                            read_2_vp_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        }
                    }
                }
            };
            // Until this runs, no broadcast reaches the page.
            localBroadcastManager.registerReceiver(br, intentFilter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onViewCreated registers a new receiver, so this view's one goes now.
        if (br != null) {
            // br still refers to the last receiver after this, so onDestroy unregisters it a
            // second time.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs again when the fragment itself ends.
        if (br != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
        }
    }

}

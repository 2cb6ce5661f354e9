/*
 * Shows one question of a reading exercise with fifteen lettered option rows, A to O, and records
 * each tap as right or wrong in three database lists. The constructor picks this question's row
 * from the shared list and keeps its answer letter. onViewCreated then fills the texts, colors
 * them from the night-mode preference and registers a local receiver that recolors on request. A
 * tap greys the tapped row and, on the first tap only, sends "readfragment". It then updates the
 * "zuocuo_read_mokao", "zuodui_read_mokao" and "error_read" lists through three helpers, each of
 * which reloads its cached list after writing, and finally sends "readfragment2". The receiver is
 * removed in onDestroyView and again in onDestroy.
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

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.viewpagerfragmentlayoutreadcontent1)
@SuppressLint("ValidFragment")
public class ZhentiReadContentFragmentChild1 extends Fragment {

    @ViewInject(R.id.read_1_qustion_num)
    private TextView read_1_qustion_num;
    @ViewInject(R.id.read_1_vp_num)
    private TextView read_1_vp_num;
    @ViewInject(R.id.listen_image_a)
    private ImageView listen_image_a;
    @ViewInject(R.id.listen_tv_a)
    private TextView listen_tv_a;
    @ViewInject(R.id.listen_image_b)
    private ImageView listen_image_b;
    @ViewInject(R.id.listen_tv_b)
    private TextView listen_tv_b;
    @ViewInject(R.id.listen_image_c)
    private ImageView listen_image_c;
    @ViewInject(R.id.listen_tv_c)
    private TextView listen_tv_c;
    @ViewInject(R.id.listen_image_d)
    private ImageView listen_image_d;
    @ViewInject(R.id.listen_tv_d)
    private TextView listen_tv_d;
    @ViewInject(R.id.listen_image_e)
    private ImageView listen_image_e;
    @ViewInject(R.id.listen_tv_e)
    private TextView listen_tv_e;
    @ViewInject(R.id.listen_image_f)
    private ImageView listen_image_f;
    @ViewInject(R.id.listen_tv_f)
    private TextView listen_tv_f;
    @ViewInject(R.id.listen_image_g)
    private ImageView listen_image_g;
    @ViewInject(R.id.listen_tv_g)
    private TextView listen_tv_g;
    @ViewInject(R.id.listen_image_h)
    private ImageView listen_image_h;
    @ViewInject(R.id.listen_tv_h)
    private TextView listen_tv_h;
    @ViewInject(R.id.listen_image_i)
    private ImageView listen_image_i;
    @ViewInject(R.id.listen_tv_i)
    private TextView listen_tv_i;
    @ViewInject(R.id.listen_image_j)
    private ImageView listen_image_j;
    @ViewInject(R.id.listen_tv_j)
    private TextView listen_tv_j;
    @ViewInject(R.id.listen_image_k)
    private ImageView listen_image_k;
    @ViewInject(R.id.listen_tv_k)
    private TextView listen_tv_k;
    @ViewInject(R.id.listen_image_l)
    private ImageView listen_image_l;
    @ViewInject(R.id.listen_tv_l)
    private TextView listen_tv_l;
    @ViewInject(R.id.listen_image_m)
    private ImageView listen_image_m;
    @ViewInject(R.id.listen_tv_m)
    private TextView listen_tv_m;
    @ViewInject(R.id.listen_image_n)
    private ImageView listen_image_n;
    @ViewInject(R.id.listen_tv_n)
    private TextView listen_tv_n;
    @ViewInject(R.id.listen_image_o)
    private ImageView listen_image_o;
    @ViewInject(R.id.listen_tv_o)
    private TextView listen_tv_o;
    /**
     * Root layout whose background switches between gray_dark and white with the night-mode flag.
     */
    @ViewInject(R.id.all)
    private LinearLayout all;
    @ViewInject(R.id.listen_a)
    private LinearLayout listen_a;
    @ViewInject(R.id.listen_b)
    private LinearLayout listen_b;
    @ViewInject(R.id.listen_c)
    private LinearLayout listen_c;
    @ViewInject(R.id.listen_d)
    private LinearLayout listen_d;
    @ViewInject(R.id.listen_e)
    private LinearLayout listen_e;
    @ViewInject(R.id.listen_f)
    private LinearLayout listen_f;
    @ViewInject(R.id.listen_g)
    private LinearLayout listen_g;
    @ViewInject(R.id.listen_h)
    private LinearLayout listen_h;
    @ViewInject(R.id.listen_i)
    private LinearLayout listen_i;
    @ViewInject(R.id.listen_j)
    private LinearLayout listen_j;
    @ViewInject(R.id.listen_k)
    private LinearLayout listen_k;
    @ViewInject(R.id.listen_l)
    private LinearLayout listen_l;
    @ViewInject(R.id.listen_m)
    private LinearLayout listen_m;
    @ViewInject(R.id.listen_n)
    private LinearLayout listen_n;
    @ViewInject(R.id.listen_o)
    private LinearLayout listen_o;

    /**
     * All rows of the exercise as given by the caller. item and l index into it, and row 0's cet
     * is what the three helpers compare against.
     */
    private List<ReadDao> list;
    private boolean isClick;
    /**
     * Display mode from the caller. 8 makes index the row itself and shows index+1 of list.size();
     * 5 shows i+1 of 1; any other value shows item+1 of list.size().
     */
    private int model;
    /**
     * Position of this question inside its group. It is added to the group start to form item and
     * is sent as "position" on the first tap.
     */
    private int i;
    /**
     * Group number, or the row number itself when model is 8. Row index also supplies the cet used
     * by the zuocuo and zuodui writes.
     */
    private int index;
    /**
     * Row of list that holds this question's number, answer letter and id.
     */
    private int item;
    /**
     * Set by the first tap on any option and not cleared anywhere in this class, so "readfragment"
     * goes out at most once per instance, and, since the instance is retained, across rotations
     * too.
     */
    private boolean broadcastSent ;
    /**
     * Answer letter of row item. Each click case compares it with equals against one uppercase
     * letter, so the match is case-sensitive.
     */
    private String right;
    /**
     * Set only when list is non-null; otherwise it stays null and both destroy callbacks skip the
     * unregister.
     */
    private BroadcastReceiver br;
    /**
     * Night-mode flag from "shezhi_button". It is overwritten only when the key exists, so without
     * the key it keeps its previous value, false at first.
     */
    private boolean yejian;
    /**
     * Cached rows of "zuocuo_read_mokao" from the caller. dataBase_zuocuo searches it and replaces
     * it after every call.
     */
    private List<ErrorDao> zuocuoDaos;
    /**
     * Cached rows of "zuodui_read_mokao". dataBase_zuodui searches it and replaces it after every
     * call.
     */
    private List<ShoucangDao> zuoduiDaos;
    /**
     * Read again on every tap from "shezhi_button" and passed on as the "tiaozhuan" extra of
     * "readfragment2".
     */
    private boolean tiaozhuan;
    /**
     * Cached rows of "error_read". dataBase_error searches it and replaces it after every call.
     */
    private List<ErrorDao> errorDaos;
    /**
     * From "cuoti_button" key "switch". When true, a right answer also removes the question from
     * "error_read"; when false, an earlier wrong entry stays there.
     */
    private boolean yichu_cuoti;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the @ContentView layout, fills every @ViewInject field and wires the @Event
        // click handler, all before onViewCreated runs.
        return x.view().inject(this, inflater, container);
    }
    /**
     * Chooses the row for this question. The type is read from row index: "仔细阅读" rows are grouped
     * by five and others by ten, so index 2 and i 3 give item 13 or 23. With a null list only
     * setRetainInstance runs, so index, item, right and the three cached lists keep their
     * defaults.
     */
    @SuppressLint("ValidFragment")
    public ZhentiReadContentFragmentChild1(int model, List<ErrorDao> errorDaos, List<ErrorDao> zuocuoDaos, List<ShoucangDao> zuoduiDaos, int index, int i, List<ReadDao> list) {
        this.list=list;
        this.model=model;
        this.i=i;
        if(list!=null){
            // Both index and item must be valid positions in list, or get throws before the
            // fragment is built.
            if(list.get(index).getType().equals("仔细阅读")){
                 item=index*5+i;
            }else {
                item=index*10+i;
            }
            // Model 8 discards the grouped value. For example, index 6 with model 8 gives item 6,
            // whatever i is.
            if(model==8){
                item=index;
            }
            // Taken once here. A later change to the row in list does not update the letter that
            // the click cases compare against.
            right=list.get(item).getRight();
            this.index=index;
            this.zuocuoDaos=zuocuoDaos;
            this.zuoduiDaos=zuoduiDaos;
            this.errorDaos=errorDaos;
        }
        // Kept across a rotation: rebuilt through the no-argument constructor it would have no question.
        setRetainInstance(true);
    }

    /**
     * The framework uses this constructor when it recreates the fragment after a restart of the
     * process (a rotation keeps the instance). With it, list stays
     * null, so onViewCreated only applies colors and registers no receiver, and nothing in this
     * class restores the question data.
     */
    public ZhentiReadContentFragmentChild1() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
           // Read on each new view, so a change to the switch takes effect the next time the view
           // is created, not while it is shown.
           SharedPreferences share=getActivity().getSharedPreferences("cuoti_button",Context.MODE_PRIVATE);
           if(share.contains("switch")){
             yichu_cuoti = share.getBoolean("switch",false);
           }
        // Night mode is read here for the first coloring. Later changes arrive through the
        // receiver registered below.
        SharedPreferences share1 = getActivity().getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        if (share1.contains("yejian")) {
            yejian = share1.getBoolean("yejian", false);
        }
        // Same color set as in the receiver below: dark background with white text, or white
        // background with black text. A change to one block should be made to the other too.
        if (yejian == true) {
            all.setBackgroundResource(R.color.gray_dark);
            read_1_qustion_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            read_1_vp_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_a.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_b.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_c.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_d.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_e.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_f.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_g.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_h.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_i.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_j.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_k.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_l.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_m.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_n.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            listen_tv_o.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else {
            all.setBackgroundResource(R.color.white);
            read_1_qustion_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            read_1_vp_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_a.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_b.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_c.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_d.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_e.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_f.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_g.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_h.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_i.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_j.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_k.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_l.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_m.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_n.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            listen_tv_o.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        }
        // With a null list the view keeps only the colors: no texts are set and no receiver is
        // registered.
        if(list!=null){
            read_1_qustion_num.setText(list.get(item).getQuestion_num());
            // Model 5 always shows a total of one; for example, i 0 gives "1/1". Model 8 counts
            // rows, so index 4 in a list of 20 shows "5/20".
            if(model==8||model==5){
                if(model==5){
                    read_1_vp_num.setText((i+1)+"/"+1);
                }else {
                    read_1_vp_num.setText((index+1)+"/"+list.size());
                }
            }else {
                // The number of row item, in groups of ten or of five as item was worked out. For
                // example, index 1 and i 4 show "15/" followed by the list size.
                read_1_vp_num.setText(((item+1)+"/"+list.size()));
            }

                // Row l supplies the option texts. For every model except 8 that is index*10, the
                // same row for every i in the group; for example, index 1 reads the options from
                // row 10 whether item is 10 or 14.
                int l;
                if (model == 8) {
                    l = index;
                } else {
                    l = index * 10;
                }
                // All fifteen texts are set from the An1 to An15 getters in order, so option
                // letter A maps to An1 and O to An15.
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
                // Registered per view; onDestroyView removes it, and the next onViewCreated
                // registers a fresh one.
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("readfragmentchild1");
                br = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A missing extra reads as -1. Only -2 is acted on, so any other value
                        // sent on "readfragmentchild1" does nothing here.
                        int position = intent.getIntExtra("position", -1);
                        if (position == -2) {
                            // Reads the preference again, so a night-mode change made while this
                            // question is open recolors it without rebuilding the view.
                            SharedPreferences share = getActivity().getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
                            if (share.contains("yejian")) {
                                yejian = share.getBoolean("yejian", false);
                            }
                            if (yejian == true) {
                                all.setBackgroundResource(R.color.gray_dark);
                                read_1_qustion_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                read_1_vp_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_a.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_b.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_c.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_d.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_e.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_f.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_g.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_h.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_i.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_j.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_k.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_l.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_m.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_n.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                listen_tv_o.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            } else {
                                all.setBackgroundResource(R.color.white);
                                read_1_qustion_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                read_1_vp_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_a.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_b.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_c.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_d.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_e.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_f.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_g.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_h.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_i.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_j.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_k.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_l.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_m.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_n.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                listen_tv_o.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                            }
                        }
                    }
                };
                // Matches only the action "readfragmentchild1"; local broadcasts stay within this
                // app process.
                localBroadcastManager.registerReceiver(br, intentFilter);
            }
    }

    /**
     * xUtils binds this private method to the fifteen row ids during inject. A tap anywhere on a
     * row, not only on its text, triggers it.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.listen_a,R.id.listen_b,R.id.listen_c,R.id.listen_d,
                    R.id.listen_e,R.id.listen_f,R.id.listen_g,R.id.listen_h,
                    R.id.listen_i,R.id.listen_j,R.id.listen_k,R.id.listen_l,
                    R.id.listen_m,R.id.listen_n,R.id.listen_o})
    private void click(View v) {
        // Built before the switch and sent at the end of every case. A view id outside the fifteen
        // cases falls through without sending it.
        Intent intent = new Intent("readfragment2");
        // Read on every tap, so the latest setting goes out with each "readfragment2".
        SharedPreferences share = getActivity().getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        if (share.contains("tiaozhuan")) {
            tiaozhuan = share.getBoolean("tiaozhuan", false);
        }
        // Every case follows the same steps, with only the row and the compared letter changing.
        // The I, J and K cases also turn their option text red on a wrong answer.
        switch (v.getId()){
            case R.id.listen_a:
                // Only the first tap on this question sends "readfragment", carrying ti 1 and this
                // question's position i; later taps, even on other options, skip it.
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                   // The gray is never cleared here, so tapping several options leaves each tapped
                   // row gray.
                   listen_a.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    // Wrong tap: the id goes into the zuocuo list, out of the zuodui list, and
                    // into the error list. For example, with right "C", tapping A adds to zuocuo
                    // and error and removes from zuodui.
                    if (!right.equals("A")) {
                        dataBase_zuocuo(true,list.get(item).getId());
                        dataBase_zuodui(false,list.get(item).getId());
                        dataBase_error(true,list.get(item).getId());
                    } else {
                        // Right tap: the id moves from zuocuo to zuodui. With right "A", a first
                        // tap on B and then a tap on A leaves it in zuodui only, and in error as
                        // well unless yichu_cuoti is true.
                        dataBase_zuocuo(false,list.get(item).getId());
                        dataBase_zuodui(true,list.get(item).getId());
                        if(yichu_cuoti) {
                            dataBase_error(false,list.get(item).getId());
                        }
                    }
                // Sent after the database updates, so a receiver of "readfragment2" sees the lists
                // already written.
                intent.putExtra("tiaozhuan",tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            // Same steps as option A, with "B" as the right letter.
            case R.id.listen_b:
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                    listen_b.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    if (!right.equals("B")) {
                        dataBase_zuocuo(true,list.get(item).getId());
                        dataBase_zuodui(false,list.get(item).getId());
                        dataBase_error(true,list.get(item).getId());
                    } else {
                        dataBase_zuocuo(false,list.get(item).getId());
                        dataBase_zuodui(true,list.get(item).getId());
                        if(yichu_cuoti) {
                            dataBase_error(false,list.get(item).getId());
                        }
                    }
                intent.putExtra("tiaozhuan",tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            // Same steps as option A, with "C" as the right letter.
            case R.id.listen_c:
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                    listen_c.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    if (!right.equals("C")) {
                        dataBase_zuocuo(true,list.get(item).getId());
                        dataBase_zuodui(false,list.get(item).getId());
                        dataBase_error(true,list.get(item).getId());
                    } else {
                        dataBase_zuocuo(false,list.get(item).getId());
                        dataBase_zuodui(true,list.get(item).getId());
                        if(yichu_cuoti) {
                            dataBase_error(false,list.get(item).getId());
                        }
                    }
                intent.putExtra("tiaozhuan",tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            // Same steps as option A, with "D" as the right letter.
            case R.id.listen_d:
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                    listen_d.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    if (!right.equals("D")) {
                        dataBase_zuocuo(true, list.get(item).getId());
                        dataBase_zuodui(false, list.get(item).getId());
                        dataBase_error(true, list.get(item).getId());
                    } else {
                        dataBase_zuocuo(false, list.get(item).getId());
                        dataBase_zuodui(true, list.get(item).getId());
                        if (yichu_cuoti) {
                            dataBase_error(false, list.get(item).getId());
                        }
                    }
                intent.putExtra("tiaozhuan", tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            // Same steps as option A, with "E" as the right letter.
            case R.id.listen_e:
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                    listen_e.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    if (!right.equals("E")) {
                        dataBase_zuocuo(true,list.get(item).getId());
                        dataBase_zuodui(false,list.get(item).getId());
                        dataBase_error(true,list.get(item).getId());
                    } else {
                        dataBase_zuocuo(false,list.get(item).getId());
                        dataBase_zuodui(true,list.get(item).getId());
                        if(yichu_cuoti) {
                            dataBase_error(false,list.get(item).getId());
                        }
                    }
                intent.putExtra("tiaozhuan",tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            // Same steps as option A, with "F" as the right letter.
            case R.id.listen_f:
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                    listen_f.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    if (!right.equals("F")) {
                        dataBase_zuocuo(true,list.get(item).getId());
                        dataBase_zuodui(false,list.get(item).getId());
                        dataBase_error(true,list.get(item).getId());
                    } else {
                        dataBase_zuocuo(false,list.get(item).getId());
                        dataBase_zuodui(true,list.get(item).getId());
                        if(yichu_cuoti) {
                            dataBase_error(false,list.get(item).getId());
                        }
                    }

                intent.putExtra("tiaozhuan",tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            // Same steps as option A, with "G" as the right letter.
            case R.id.listen_g:
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                     listen_g.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    if (!right.equals("G")) {
                        dataBase_zuocuo(true,list.get(item).getId());
                        dataBase_zuodui(false,list.get(item).getId());
                        dataBase_error(true,list.get(item).getId());
                    } else {
                        dataBase_zuocuo(false,list.get(item).getId());
                        dataBase_zuodui(true,list.get(item).getId());
                        if(yichu_cuoti) {
                            dataBase_error(false,list.get(item).getId());
                        }
                    }
                intent.putExtra("tiaozhuan",tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            // Same steps as option A, with "H" as the right letter.
            case R.id.listen_h:
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                    listen_h.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    if (!right.equals("H")) {
                        dataBase_zuocuo(true,list.get(item).getId());
                        dataBase_zuodui(false,list.get(item).getId());
                        dataBase_error(true,list.get(item).getId());
                    } else {
                        dataBase_zuocuo(false,list.get(item).getId());
                        dataBase_zuodui(true,list.get(item).getId());
                        if(yichu_cuoti) {
                            dataBase_error(false,list.get(item).getId());
                        }
                    }
                intent.putExtra("tiaozhuan",tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            case R.id.listen_i:
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                    listen_i.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    if (!right.equals("I")) {
                        // The red text stays on this view; a later right tap does not reset it.
                        listen_tv_i.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                        dataBase_zuocuo(true,list.get(item).getId());
                        dataBase_zuodui(false,list.get(item).getId());
                        dataBase_error(true,list.get(item).getId());
                    } else {
                        dataBase_zuocuo(false,list.get(item).getId());
                        dataBase_zuodui(true,list.get(item).getId());
                        if(yichu_cuoti) {
                            dataBase_error(false,list.get(item).getId());
                        }
                    }
                intent.putExtra("tiaozhuan",tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            // Same steps as option I, including the red text, with "J" as the right letter.
            case R.id.listen_j:
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                    listen_j.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    if (!right.equals("J")) {
                        listen_tv_j.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                        dataBase_zuocuo(true,list.get(item).getId());
                        dataBase_zuodui(false,list.get(item).getId());
                        dataBase_error(true,list.get(item).getId());
                    } else {
                        dataBase_zuocuo(false,list.get(item).getId());
                        dataBase_zuodui(true,list.get(item).getId());
                        if(yichu_cuoti) {
                            dataBase_error(false,list.get(item).getId());
                        }
                    }
                intent.putExtra("tiaozhuan",tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            // Same steps as option I, including the red text, with "K" as the right letter.
            case R.id.listen_k:
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                    listen_k.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    if (!right.equals("K")) {
                        listen_tv_k.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                        dataBase_zuocuo(true,list.get(item).getId());
                        dataBase_zuodui(false,list.get(item).getId());
                        dataBase_error(true,list.get(item).getId());
                    } else {
                        dataBase_zuocuo(false,list.get(item).getId());
                        dataBase_zuodui(true,list.get(item).getId());
                        if(yichu_cuoti) {
                            dataBase_error(false,list.get(item).getId());
                        }
                    }
                intent.putExtra("tiaozhuan",tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            case R.id.listen_l:
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                    listen_l.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    if (!right.equals("L")) {
                        dataBase_zuocuo(true,list.get(item).getId());
                        dataBase_zuodui(false,list.get(item).getId());
                        dataBase_error(true,list.get(item).getId());
                    } else {
                        dataBase_zuocuo(false,list.get(item).getId());
                        dataBase_zuodui(true,list.get(item).getId());
                        if(yichu_cuoti) {
                            dataBase_error(false,list.get(item).getId());
                        }
                    }
                intent.putExtra("tiaozhuan",tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            // Same steps as option A, with "M" as the right letter.
            case R.id.listen_m:
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                    listen_m.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    if (!right.equals("M")) {
                        dataBase_zuocuo(true,list.get(item).getId());
                        dataBase_zuodui(false,list.get(item).getId());
                        dataBase_error(true,list.get(item).getId());
                    } else {
                        dataBase_zuocuo(false,list.get(item).getId());
                        dataBase_zuodui(true,list.get(item).getId());
                        if(yichu_cuoti) {
                            dataBase_error(false,list.get(item).getId());
                        }
                    }
                intent.putExtra("tiaozhuan",tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            // Same steps as option A, with "N" as the right letter.
            case R.id.listen_n:
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                    listen_n.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    if (!right.equals("N")) {
                        dataBase_zuocuo(true,list.get(item).getId());
                        dataBase_zuodui(false,list.get(item).getId());
                        dataBase_error(true,list.get(item).getId());
                    } else {
                        dataBase_zuocuo(false,list.get(item).getId());
                        dataBase_zuodui(true,list.get(item).getId());
                        if(yichu_cuoti) {
                            dataBase_error(false,list.get(item).getId());
                        }
                    }

                intent.putExtra("tiaozhuan",tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
            // Same steps as option A, with "O" as the right letter, the last of the fifteen rows.
            case R.id.listen_o:
                if(!broadcastSent){
                    Intent intent1 = new Intent("readfragment");
                    intent1.putExtra("ti",1);
                    intent1.putExtra("position",i);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                    broadcastSent = true;
                }
                    listen_o.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    if (!right.equals("O")) {
                        dataBase_zuocuo(true,list.get(item).getId());
                        dataBase_zuodui(false,list.get(item).getId());
                        dataBase_error(true,list.get(item).getId());
                    } else {
                        dataBase_zuocuo(false,list.get(item).getId());
                        dataBase_zuodui(true,list.get(item).getId());
                        if(yichu_cuoti) {
                            dataBase_error(false,list.get(item).getId());
                        }
                    }
                intent.putExtra("tiaozhuan",tiaozhuan);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
        }
    }
    /**
     * Adds id to, or removes it from, the "zuocuo_read_mokao" list. true adds it when absent and
     * false removes it when present. The list is reloaded after the write, so the next check
     * sees the table.
     */
    private void dataBase_zuocuo(boolean isShoucang,int id) {
        // The loop runs over every cached row without stopping, so any single match on id and cet
        // is enough; an empty list means not present.
        boolean isHave = false;
        for (int i = 0; i < zuocuoDaos.size(); i++) {
            // Membership is matched on row 0's cet, while the add and delete below pass row
            // index's cet.
            if (zuocuoDaos.get(i).getId() == id && zuocuoDaos.get(i).getCet().equals(list.get(0).getCet())) {
                isHave = true;
            }
        }
        // Only a change of state writes. Adding an id already present, or removing one that is
        // absent, leaves the table untouched.
        if (isShoucang) {
            if (!isHave) {
                MyDataBase.getSingle().add_error("zuocuo_read_mokao", list.get(index).getCet(), id);
            }
        } else {
            if (isHave) {
                MyDataBase.getSingle().delete_error("zuocuo_read_mokao", list.get(index).getCet(), id);
            }
        }
        // The result is cast to a list of ErrorDao, so search_error_save must return that element
        // type for this table.
        zuocuoDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_read_mokao", list.get(index).getCet());
    }
    /**
     * Same rule as dataBase_zuocuo, applied to the "zuodui_read_mokao" list and checked against
     * zuoduiDaos.
     */
    private void dataBase_zuodui(boolean isShoucang,int id) {
        // Same scan as in dataBase_zuocuo, over the cached zuodui rows and keyed on row 0's cet.
        boolean isHave = false;
        for (int i = 0; i < zuoduiDaos.size(); i++) {
            if (zuoduiDaos.get(i).getId() == id && zuoduiDaos.get(i).getCet().equals(list.get(0).getCet())) {
                isHave = true;
            }
        }
        if (isShoucang) {
            if (!isHave) {
                // Writes through add_error, the same call as the other two helpers, with only the
                // table name differing.
                MyDataBase.getSingle().add_error("zuodui_read_mokao", list.get(index).getCet(), id);
            }
        } else {
            if (isHave) {
                MyDataBase.getSingle().delete_error("zuodui_read_mokao", list.get(index).getCet(), id);
            }
        }
        // The reloaded rows are cast to a list of ShoucangDao to fit the field type, although the
        // table is read through the same search call as the ErrorDao lists.
        zuoduiDaos = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_read_mokao", list.get(index).getCet());
    }
    /**
     * Adds id to, or removes it from, "error_read" under the cet of row 0. Like the other two
     * helpers, it reloads errorDaos from the database afterwards, so the next call sees the
     * current saved state.
     */
    private void dataBase_error(boolean isError,int id){
        boolean isHave=false;
        // Scans every cached error row for this id under row 0's cet. Here the writes below use
        // row 0's cet as well.
        for(int i=0;i<errorDaos.size();i++){
            if(errorDaos.get(i).getId()==id&&errorDaos.get(i).getCet().equals(list.get(0).getCet())){
                isHave=true;
            }
        }
        // A wrong answer always reaches here with true. A right answer reaches here with false
        // only when yichu_cuoti is set.
        if(isError){
            if(!isHave){
                //添加到错题库
                   MyDataBase.getSingle().add_error("error_read", list.get(0).getCet(),id);
            }
        }else {
            if(isHave){
                MyDataBase.getSingle().delete_error("error_read",list.get(0).getCet(),id);
            }
        }
        // Reloaded after every call, even when nothing was written, so each call costs one query.
        errorDaos = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("error_read", list.get(0).getCet());
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onViewCreated registers a new receiver, so this view's one goes now.
        if(br!=null){
            // br is not set to null here, so onDestroy may pass the same receiver again later.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // When onDestroyView already removed br, LocalBroadcastManager no longer holds it and
        // returns without doing anything. This call covers the case where the fragment is
        // destroyed with br still registered.
        if(br!=null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
        }
    }
}

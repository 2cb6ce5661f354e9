/*
 * Lists past exam papers for one test level and opens the one the user taps. On view creation, and
 * again on every "zhenti" local broadcast, select asks WebService to load titles for the ids
 * array, and the callback swaps them into the list the adapter shows. Tapping a row turns its
 * title into a date and a paper number and starts ZhentiActivity with them. cet chooses the query
 * level: 4 sends 1, and any other value sends 2.
 */
package com.jalvatro.cet.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.activity.ZhentiActivity;
import com.jalvatro.cet.adpater.ZhentiListviewAdapter;
import com.jalvatro.cet.tools.ActivityUtils;
import com.jalvatro.cet.tools.WebService;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.zhentilayout)
@SuppressLint("ValidFragment")
public class ZhentiTongjiFragment extends Fragment {

    @ViewInject(R.id.zhenti)
    private TextView zhenti;
    @ViewInject(R.id.listview)
    private ListView listview;

    /**
     * Level passed to the adapter and to ZhentiActivity, and used to choose the query level.
     */
    private int cet;
    private ZhentiListviewAdapter adapter;
    /**
     * Handed to the adapter when it is created. The load callback clears and refills this list in
     * place rather than assigning a new one.
     */
    private List<String> result;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Paper ids, each a year, a month and a paper number joined by underscores. The whole array
     * goes to every query.
     */
    String[] id = {"2016_12_01", "2016_12_02", "2016_12_03", "2016_06_01", "2016_06_02"
            , "2016_06_03", "2015_12_01", "2015_12_02", "2015_12_03", "2015_06_01"
            , "2015_06_02", "2015_06_03", "2014_12_01", "2014_12_02", "2014_12_03"
            , "2014_06_01", "2014_06_02", "2014_06_03"
    };


    public ZhentiTongjiFragment() {
    }

    /**
     * Also stores cet in the arguments, where onCreate reads it back.
     */
    public ZhentiTongjiFragment(int cet) {
        this.cet = cet;
        Bundle args = new Bundle();
        args.putInt("cet", cet);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework rebuilds this fragment (after a rotation or a restart of the process)
        // through the no-argument constructor; the level comes back from the arguments.
        if (getArguments() != null) {
            cet = getArguments().getInt("cet");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback of select writes into result and adapter, which are assigned just below.
        if (this.cet == 4) {
            select(1,id);
        } else {
            select(2,id);
        }
        this.result = new ArrayList<>();
        this.adapter = new ZhentiListviewAdapter(this.cet, this.result, getActivity());
        this.listview.setAdapter(this.adapter);
        this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Builds the ZhentiActivity arguments from the tapped title. Its first four
                // characters give the year; "06月" or "12月" appends "_6" or "_12"; and "一套", "二套"
                // or "三套" sets paper to 1, 2 or 3, with the last match winning. A title starting
                // "2016" that contains "12月" and "二套" yields date "2016_12" and paper "2". The
                // month has no leading zero, unlike the ids array.
                StringBuilder date = new StringBuilder();
                String paper = null;
                TextView tv = (TextView) view.findViewById(R.id.zhentititle);

                date.append(tv.getText().toString().substring(0, 4));
                if (tv.getText().toString().contains("06月")) {
                    date.append("_6");
                }
                if (tv.getText().toString().contains("12月")) {
                    date.append("_12");
                }
                if (tv.getText().toString().contains("一套")) {
                    paper = "1";
                }
                if (tv.getText().toString().contains("二套")) {
                    paper = "2";
                }
                if (tv.getText().toString().contains("三套")) {
                    paper = "3";
                }
                Bundle bundle = new Bundle();
                bundle.putInt("cet", cet);
                bundle.putString("date", date.toString());
                bundle.putString("paper", paper.toString());
                bundle.putString("tv_content", tv.getText().toString());
                bundle.putString("zhenti", "zhenti");
                ActivityUtils.startActivity(getActivity(), ZhentiActivity.class, bundle);
            }
        });

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("zhenti");
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads with the same level rule as onViewCreated; nothing in the intent is
                // read.
                if (cet == 4) {
                    select(1,id);
                } else {
                    select(2,id);
                }
            }
        };
        broadcastManager.registerReceiver(this.broadcastReceiver, intentFilter);
    }



    /**
     * Each call creates a fresh WebService(3), registers the callback that refills result, and
     * then starts the query for level cets with the given ids.
     */
    private void select(int cets, String[] id) {
        WebService currentWS = new WebService(3);
        currentWS.FreedomLoadTask(new WebService.WebServiceCallback() {
            @Override
            public void dataLoaded(List<String> data) {
                result.clear();
                result.addAll(data);
                adapter.notifyDataSetChanged();
            }
        });
        currentWS.select(cets,id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onViewCreated registers a new receiver, so this view's one goes now.
        if (this.broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.broadcastReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters through the activity's manager at final teardown, after onDestroyView has
        // already done so.
        super.onDestroy();
        if (this.broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.broadcastReceiver);
        }
    }
}

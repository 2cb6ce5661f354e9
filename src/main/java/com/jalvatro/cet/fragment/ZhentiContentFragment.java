/*
 * Lists past exam papers for one level and opens a chosen paper in ZhentiActivity. The level comes
 * from the constructor argument, kept in the fragment arguments so a rebuilt fragment gets it back
 * in onCreate. onViewCreated asks WebService for the list with a level code (1 for level 4,
 * anything else 2) and the fixed paper ids, and the callback refills result and refreshes the
 * adapter. A local "zhenti" broadcast repeats the same load; its receiver is registered per view
 * and removed with it.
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

@ContentView(R.layout.zhentilayout)
@SuppressLint("ValidFragment")
public class ZhentiContentFragment extends Fragment {

    /**
     * Exam level, 4 or 6; any value other than 4 loads the code-2 list.
     */
    private int cet;
    @ViewInject(R.id.zhenti)
    private TextView zhenti;
    @ViewInject(R.id.listview)
    private ListView listview;
    private ZhentiListviewAdapter adapter;
    private List<String> result;
    private BroadcastReceiver br;

    /**
     * Eighteen ids, year_month_paper: six sittings with three papers each, newest first, passed
     * unchanged to WebService.select.
     */
    String[] id = {"2016_12_01", "2016_12_02", "2016_12_03",
            "2016_06_01", "2016_06_02", "2016_06_03",
            "2015_12_01", "2015_12_02", "2015_12_03",
            "2015_06_01", "2015_06_02", "2015_06_03",
            "2014_12_01", "2014_12_02", "2014_12_03",
            "2014_06_01", "2014_06_02", "2014_06_03",};

    public ZhentiContentFragment() {

    }

    /**
     * Saving cet in the arguments is what lets onCreate restore it after the framework recreates
     * the fragment.
     */
    public ZhentiContentFragment(int cet) {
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
        // Maps the level to the code WebService expects: 4 becomes 1, every other value becomes 2.
        if (cet == 4) {
            select(1, id);
        } else {
            select(2, id);
        }

        result = new ArrayList<>();
        // The adapter holds this list, so select's callback changes its contents in place instead
        // of replacing it.
        adapter = new ZhentiListviewAdapter(cet, result, getActivity());

        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //跳转到真题详情页面
                StringBuilder date = new StringBuilder();
                String paper = null;
                TextView tv = (TextView) view.findViewById(R.id.zhentititle);
                // The title is parsed into the keys ZhentiActivity needs: its first four
                // characters are the year, a month marker adds _6 or _12, and one of three paper
                // markers sets paper to 1, 2 or 3. Example: a title starting 2016 with the 12
                // marker and the marker that maps to 2 gives date "2016_12" and paper "2".
                date.append(tv.getText().toString().substring(0, 4));
                if (tv.getText().toString().contains("06\u6708")) {
                    date.append("_6");
                }
                if (tv.getText().toString().contains("12\u6708")) {
                    date.append("_12");
                }

                if (tv.getText().toString().contains("\u4e00\u5957")) {
                    paper = "1";
                }
                if (tv.getText().toString().contains("\u4e8c\u5957")) {
                    paper = "2";
                }
                if (tv.getText().toString().contains("\u4e09\u5957")) {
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





        //注册广播
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());  //获取对象
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("zhenti");

        // Reloads the list whenever any part of the app sends "zhenti", using the current level.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (cet == 4) {
                    select(1, id);

                } else {
                    select(2, id);
                }

            }
        };
        broadcastManager.registerReceiver(br, intentFilter);
    }




    /**
     * The parameter cet is the 1/2 code and hides the field inside this method.
     */
    private void select(final int cet, String[] id) {
        // A new WebService per call; the callback must be set before select starts the load.
        WebService currentWS = new WebService(3);
        currentWS.FreedomLoadTask(new WebService.WebServiceCallback() {

            @Override
            public void dataLoaded(List<String> data) {
                // Clearing first replaces the old rows instead of appending to them.
                result.clear();
                result.addAll(data);
                adapter.notifyDataSetChanged();
            }
        });
        currentWS.select(cet, id);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onViewCreated registers a new receiver, so this view's one goes now.
        if (br != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (br != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
    }
}

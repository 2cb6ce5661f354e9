/*
 * Lists exam papers for one level and one model through TikuListviewAdapter, and opens a different
 * activity for a tapped paper depending on model. The layout and its fields are injected by xUtils
 * in onCreateView, so they are used only from onViewCreated on. cet and model come from the
 * two-argument constructor, or from the arguments read back in onCreate when the framework
 * recreates the fragment with the empty constructor. A tap parses the item's text into a date key
 * and a paper number, puts them into a Bundle with cet and model, and starts FanyiActvity when
 * model is 1 and WriteActvity otherwise. The back button finishes the hosting activity.
 */
package com.jalvatro.cet.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.activity.FanyiActvity;
import com.jalvatro.cet.activity.WriteActvity;
import com.jalvatro.cet.adpater.TikuListviewAdapter;
import com.jalvatro.cet.tools.ActivityUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 根据年份显示相对应的真题卷列表
 */
@ContentView(R.layout.tikufragmentlayout)
@SuppressLint("ValidFragment")
public class tikuFragment extends Fragment {
    /**
     * Exam level, handed unchanged to the adapter and to the started activity.
     */
    private int cet;
    /**
     * Selects both the title and the target activity; 1 is the only value with its own branch.
     */
    private int model;
    @ViewInject(R.id.listview_tiku)
    private ListView listview_tiku;
    @ViewInject(R.id.tiku_title)
    private TextView tiku_title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the ContentView layout and fills the ViewInject fields; listview_tiku and
        // tiku_title are null before this runs.
        return x.view().inject(this, inflater, container);
    }

    /**
     * The values are also kept in the arguments, which onCreate reads back when the system
     * recreates the fragment through the empty constructor.
     */
    public tikuFragment(int cet, int model) {
        this.cet = cet;
        this.model = model;
        Bundle args = new Bundle();
        args.putInt("cet", cet);
        args.putInt("model", model);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework rebuilds this fragment (after a rotation or a restart of the process)
        // through the no-argument constructor; the level and model come back from the arguments.
        if (getArguments() != null) {
            cet = getArguments().getInt("cet");
            model = getArguments().getInt("model");
        }
    }

    /**
     * Kept for the framework's recreation path; the fields are restored from the arguments in
     * onCreate.
     */
    public tikuFragment() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //通过model设置标题栏
        if (model == 1) {
            // For any model other than 1 the title keeps whatever text the layout gives it.
            tiku_title.setText("翻译题库");
        }
        //初始化并关联adpter
        listview_tiku.setAdapter(new TikuListviewAdapter(cet, model, getActivity()));
        listview_tiku.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StringBuilder stringBuilder = new StringBuilder();
                String paper = null;
                //获取item的布局id，并取出内容
                TextView textView = (TextView) view.findViewById(R.id.tiku_item);
                // The first four characters are taken as the year, so the item text needs at least
                // four characters; an item reading "2017年12月第二套" gives date "2017_12" and paper
                // "2".
                stringBuilder.append(textView.getText().toString().substring(0, 4));
                // The month checks are independent; without either month, date is just the year.
                if (textView.getText().toString().contains("06月")) {
                    stringBuilder.append("_6");
                }
                if (textView.getText().toString().contains("12月")) {
                    stringBuilder.append("_12");
                }
                // A later match overwrites an earlier one; with no marker at all paper stays null
                // and is stored as null.
                if (textView.getText().toString().contains("一套")) {
                    paper = "1";
                }
                if (textView.getText().toString().contains("二套")) {
                    paper = "2";
                }
                if (textView.getText().toString().contains("三套")) {
                    paper = "3";
                }
                Bundle bundle = new Bundle();
                bundle.putInt("cet", cet);
                bundle.putInt("model", model);
                bundle.putString("date", stringBuilder.toString());
                bundle.putString("paper", paper);
                // Both targets receive the same Bundle; only model decides which one opens, 1 for
                // FanyiActvity and anything else for WriteActvity.
                if (model == 1) {
                    ActivityUtils.startActivity(getActivity(), FanyiActvity.class, bundle);
                } else {
                    ActivityUtils.startActivity(getActivity(), WriteActvity.class, bundle);
                }
            }
        });
    }

    /**
     * Fragment的事件反馈
     */
    @Event(type = View.OnClickListener.class, value = {R.id.tiku_image_back})
    private void click(View view) {
        // Only tiku_image_back is bound to this handler, so the switch has one case.
        switch (view.getId()) {
            case R.id.tiku_image_back:
                //销毁活动
                getActivity().finish();
                break;
        }
    }
}

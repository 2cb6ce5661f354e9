/*
 * Lists exam papers for one level (cet) and one model, and opens ZixueSelectActivity for the item
 * the user taps. xUtils inflates the ContentView layout and fills the ViewInject fields in
 * onCreateView, so the list and the title can be used only from onViewCreated on. cet and model
 * come from the two-argument constructor or, after the framework recreates the fragment, from the
 * arguments read back in onCreate. A tap turns the item's text into a date key and a paper number
 * and hands them on in a Bundle. The back button finishes the hosting activity.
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
import com.jalvatro.cet.activity.ZixueSelectActivity;
import com.jalvatro.cet.adpater.ZixueListviewAdapter;
import com.jalvatro.cet.tools.ActivityUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The lint check is suppressed because of the two-argument constructor; the empty constructor
 * further down still lets the framework rebuild the fragment.
 */
@ContentView(R.layout.listensefragmentlayout)
@SuppressLint("ValidFragment")
public class ZixueFragment extends Fragment {
    /**
     * Exam level, passed unchanged to the adapter and to the next activity.
     */
    private int cet;
    /**
     * 1 selects the listening title; any other value selects the reading title.
     */
    private int model;
    @ViewInject(R.id.listview_tiku)
    private ListView listview_tiku;
    @ViewInject(R.id.tiku_title)
    private TextView tiku_title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and injects the annotated fields in one step; without it
        // listview_tiku and tiku_title would stay null in onViewCreated.
        return x.view().inject(this, inflater, container);
    }

    /**
     * The values are also kept in the arguments, which onCreate reads back when the system
     * recreates the fragment through the empty constructor.
     */
    public ZixueFragment(int cet, int model) {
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
     * Used by the framework on recreation; cet and model are then filled from the arguments in
     * onCreate.
     */
    public ZixueFragment() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (model == 1) {
            tiku_title.setText("听力");
        } else {
            tiku_title.setText("阅读");
        }
        // The adapter gets the same cet and model as the title, so the list matches the chosen
        // section.
        listview_tiku.setAdapter(new ZixueListviewAdapter(cet, model, getActivity()));
        listview_tiku.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StringBuilder stringBuilder = new StringBuilder();
                String paper = null;
                TextView textView = (TextView) view.findViewById(R.id.tiku_item);
                // The first four characters of the item text become the year, so the text must be
                // at least four characters long; for an item reading "2016年06月第一套", date becomes
                // "2016_6" and paper "1".
                stringBuilder.append(textView.getText().toString().substring(0, 4));
                // The two month checks are independent; text with neither month leaves date as the
                // bare year.
                if (textView.getText().toString().contains("06月")) {
                    stringBuilder.append("_6");
                }
                if (textView.getText().toString().contains("12月")) {
                    stringBuilder.append("_12");
                }
                // Each match overwrites paper, so a later marker in this sequence wins over an
                // earlier one.
                if (textView.getText().toString().contains("一套")) {
                    paper = "1";
                }
                if (textView.getText().toString().contains("二套")) {
                    paper = "2";
                }
                if (textView.getText().toString().contains("三套")) {
                    paper = "3";
                }
                // The keys are cet, model, date, paper and tv_content (the full item text), passed
                // with ZixueSelectActivity to ActivityUtils.startActivity.
                Bundle bundle = new Bundle();
                bundle.putInt("cet", cet);
                bundle.putInt("model", model);
                bundle.putString("date", stringBuilder.toString());
                bundle.putString("paper", paper.toString());
                bundle.putString("tv_content", textView.getText().toString());
                ActivityUtils.startActivity(getActivity(), ZixueSelectActivity.class, bundle);
            }
        });
    }
    /**
     * xUtils binds this private method as the click handler of tiku_image_back during inject;
     * finishing the activity also takes this fragment down with it.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.tiku_image_back})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.tiku_image_back:
                getActivity().finish();
                break;
        }
    }
}

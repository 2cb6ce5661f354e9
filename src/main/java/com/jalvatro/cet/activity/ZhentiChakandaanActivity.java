/*
 * Lists the question types of one past paper and opens the matching answer-viewing screen for a
 * tapped type. init() reads level, date, set and title from the Intent extras. It fills the
 * ListView with ZhentiSelectListviewAdapter for that level and date, and routes each tap by the
 * item's visible text. Every launch carries the same extras plus the type text and a zhenti value
 * of "zhenti".
 */
package com.jalvatro.cet.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.adpater.ZhentiSelectListviewAdapter;
import com.jalvatro.cet.tools.ActivityUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.zhentichakandaanselectlayout)
public class ZhentiChakandaanActivity extends BaseActivity {
    private String date;
    private String paper;
    private String tv_content;
    private int cet;
    @ViewInject(R.id.listview_zixue_select)
    private ListView listview_tiku;
    @ViewInject(R.id.zixue_title)
    private TextView tiku_title;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Injection runs inside init() before the views are used; the layout itself comes from the
        // ContentView annotation.
        x.view().inject(this);
        ActivityUtils.initTranslucentStatus(this);
        // getExtras() is read directly, so this screen expects to be started with a bundle holding
        // cet, date, paper and tv_content.
        Bundle bundle = getIntent().getExtras();
        cet = bundle.getInt("cet");
        date = bundle.getString("date");
        paper = bundle.getString("paper");
        tv_content = bundle.getString("tv_content");
        tiku_title.setText("题型");
        listview_tiku.setAdapter(new ZhentiSelectListviewAdapter(cet, date, ZhentiChakandaanActivity.this));
        listview_tiku.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TextView textView = (TextView) view.findViewById(R.id.tiku_item);
                Bundle bundle = new Bundle();
                bundle.putInt("cet", cet);
                bundle.putString("date", date.toString());
                bundle.putString("paper", paper);
                // The type is taken from the row's tiku_item text, so the routing below depends on
                // the exact label strings the adapter shows.
                bundle.putString("type", textView.getText().toString());
                bundle.putString("zhenti", "zhenti");
                bundle.putString("tv_content", tv_content);

                // With no network, a toast is shown and nothing is launched.
                if (ActivityUtils.isNetActive(ZhentiChakandaanActivity.this)) {
                    // The four listening labels go to ListenActvity, the three reading labels to
                    // ReadActvity, and the translation label to FanyiActvity. Any other label,
                    // including one that matches none of these strings, falls through to
                    // WriteActvity.
                    if(textView.getText().toString().equals("短对话")||textView.getText().toString().equals("短新闻")||textView.getText().toString().equals("长对话")||textView.getText().toString().equals("短文理解"))
                        ActivityUtils.startActivity(ZhentiChakandaanActivity.this, ListenActvity.class, bundle);
                    else if(textView.getText().toString().equals("选词填空")||textView.getText().toString().equals("信息匹配")||textView.getText().toString().equals("仔细阅读"))
                        ActivityUtils.startActivity(ZhentiChakandaanActivity.this, ReadActvity.class, bundle);
                    else if(textView.getText().toString().equals("翻译"))
                        ActivityUtils.startActivity(ZhentiChakandaanActivity.this, FanyiActvity.class, bundle);
                    else
                        ActivityUtils.startActivity(ZhentiChakandaanActivity.this, WriteActvity.class, bundle);
                } else {
                    ActivityUtils.showToast(ZhentiChakandaanActivity.this, "请联网后重试！");
                }
            }
        });
    }

    /**
     * Only the back arrow is bound here, so the default case is not reached through this binding.
     */
    @Event(type = View.OnClickListener.class, value = R.id.zixue_image_back)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.zixue_image_back:
                finish();
                break;
            default:
                break;
        }
    }
}

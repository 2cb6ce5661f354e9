/*
 * Shows the result of a finished practice paper. It loads the paper's listening and reading items
 * and matches their ids against four record tables to count right and wrong answers. It then adds
 * the translation and writing marks passed as extras. From these it shows time used, percentage,
 * total, an estimated score and a level text. Its buttons leave the screen, retake the paper
 * through ZhentiSlecticActivity, or open ZhentiChakandaanActivity with the same paper keys.
 */
package com.jalvatro.cet.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.dbdao.ShoucangDao;
import com.jalvatro.cet.tools.ActivityUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.zhentiover)
public class ZhentiOverActvity extends BaseActivity {
    @ViewInject(R.id.zhenti_right_num)
    private TextView zhenti_right_num;
    @ViewInject(R.id.zhenti_wrong_num)
    private TextView zhenti_wrong_num;
    @ViewInject(R.id.right_percent)
    private TextView right_percent;
    @ViewInject(R.id.zhenti_times)
    private TextView zhenti_times;
    @ViewInject(R.id.zhenti_sorce)
    private TextView zhenti_sorce;
    @ViewInject(R.id.zhenti_shuiping)
    private TextView zhenti_shuiping;
    @ViewInject(R.id.zhenti_num)
    private TextView zhenti_num;
    @ViewInject(R.id.zhenti_title)
    private TextView zhenti_title;
    /**
     * right and wrong are summed once in init and feed both the percentage and the score. all
     * stays 0 unless both item lists load.
     */
    private int right = 0, wrong = 0;
    private int cet, min, miao, fanyi, xiezuo, sorce;
    private String date, paper, tv_content,zhenti;
    private int all;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        x.view().inject(this);
        ActivityUtils.initTranslucentStatus(this);
        // Missing extras default to 0, so an absent fanyi or xiezuo counts as not done and adds
        // nothing to right or to the score.
        cet = getIntent().getIntExtra("cet", 0);
        min = getIntent().getIntExtra("min", 0);
        miao = getIntent().getIntExtra("miao", 0);
        date = getIntent().getStringExtra("date");
        paper = getIntent().getStringExtra("paper");
        tv_content = getIntent().getStringExtra("tv_content");
        zhenti = getIntent().getStringExtra("zhenti");
        fanyi = getIntent().getIntExtra("fanyi", 0);
        xiezuo = getIntent().getIntExtra("xiezuo", 0);
        zhenti_title.setText(tv_content);
        // Displays 119 - min minutes and 60 - miao seconds, 60 seconds carried as a minute. For
        // example, min 100 and miao 30 show 19 分 30 秒, min 100 and miao 0 show 20 分 0 秒, and
        // missing extras show 120 分 0 秒.
        zhenti_times.setText(Html.fromHtml("<big><big><big>" + (119 - min + (60 - miao) / 60) + "</big></big></big>分 <big><big><big>" + (60 - miao) % 60 + "</big></big></big> 秒"));
        // This paper's items come from tingli and yuedu. The four record tables are filtered by
        // cet only, and the id matching below limits them to this paper.
        List<ListenDao> tingli = (List<ListenDao>) MyDataBase.getSingle().search("tingli", Integer.toString(cet), date, paper, null);
        List<ReadDao> yuedu = (List<ReadDao>) MyDataBase.getSingle().search("yuedu", Integer.toString(cet), date, paper, null);
        List<ErrorDao> listen_zuocuo_List = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_mokao", Integer.toString(cet));
        List<ShoucangDao> listen_zuodui_List = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_mokao", Integer.toString(cet));
        List<ErrorDao> read_zuocuo_List = (List<ErrorDao>) MyDataBase.getSingle().search_error_save("zuocuo_read_mokao", Integer.toString(cet));
        List<ShoucangDao> read_zuodui_List = (List<ShoucangDao>) MyDataBase.getSingle().search_error_save("zuodui_read_mokao", Integer.toString(cet));
        // Each item is compared with every record entry. So an id listed twice in one table is
        // counted twice, and an id found in both the wrong and the right table raises both
        // counters.
        if (tingli != null) {
            for (int i = 0; i < tingli.size(); i++) {
                if (listen_zuocuo_List != null) {
                    for (int j = 0; j < listen_zuocuo_List.size(); j++) {
                        if (tingli.get(i).getId() == listen_zuocuo_List.get(j).getId()) {
                            wrong++;
                        }
                    }
                }
                if (listen_zuodui_List != null) {
                    for (int k = 0; k < listen_zuodui_List.size(); k++) {
                        if (tingli.get(i).getId() == listen_zuodui_List.get(k).getId()) {
                            right++;
                        }
                    }
                }
            }
        }
        if (yuedu != null) {
            for (int l = 0; l < yuedu.size(); l++) {
                if (read_zuocuo_List != null) {
                    for (int m = 0; m < read_zuocuo_List.size(); m++) {
                        if (yuedu.get(l).getId() == read_zuocuo_List.get(m).getId()) {
                            wrong++;
                        }
                    }
                }
                if (read_zuodui_List != null) {
                    for (int n = 0; n < read_zuodui_List.size(); n++) {
                        if (yuedu.get(l).getId() == read_zuodui_List.get(n).getId()) {
                            right++;
                        }
                    }
                }
            }
        }
        // A nonzero translation or writing mark counts as one right answer each. The score formula
        // subtracts these again so the marks are not counted twice.
        if (fanyi!=0){
            right++;
        }
        if (xiezuo!=0){
            right++;
        }
        // all and the percentage are set only when both lists are non-null. Otherwise all stays 0
        // and the percentage text keeps its layout value.
        if (yuedu != null) {
            if (tingli != null) {
                all =  tingli.size() + yuedu.size()+2;
                DecimalFormat df = new DecimalFormat("######0.00");
                // The divisor counts the two written items, as right may include them. For
                // example, 25 + 30 items with 40 right shows 70.18 %.
                right_percent.setText(Html.fromHtml("<big><big><big>" + df.format(((double) right * 100) / all) + "</big></big></big> %"));
            }
        }
        // The total is shown before the adjustment below, so a paper with no listening or reading
        // items displays 2.
        zhenti_num.setText("总题数：" + all + "道");
        // all equals 2 only when both lists are empty. Setting it to 57 keeps the divisor at 55
        // instead of 0, so right 0 with both marks 0 gives a score of 0.
        if (all==2){
            all=57;
        }
        // The written items are scored by fanyi and xiezuo alone, so only the listening and
        // reading answers share the 497 points, multiplied before the division. With all = 57,
        // 40 right plus fanyi 50 and xiezuo 80 gives 497 * 38 / 55 + 130 = 473.
        sorce = 497 * (right - (fanyi != 0 ? 1 : 0) - (xiezuo != 0 ? 1 : 0)) / (all-2) + fanyi + xiezuo;
        zhenti_sorce.setText(Html.fromHtml("<big><big><big>" + sorce + "</big></big></big> 分"));
        zhenti_right_num.setText(right + "道");
        zhenti_wrong_num.setText(wrong + "道");
        // Score bands: under 425 is low, 425 to 499 is medium, and 500 or more is high.
        if (sorce < 425){
            zhenti_shuiping.setText(Html.fromHtml("您目前的水平较<font color='#ff0000'>低</font>,正确率较<font color='#ff0000'>低</font>)"));
        }else if (sorce>=425&&sorce<500){
            zhenti_shuiping.setText(Html.fromHtml("您目前的水平<font color='#ff0000'>中等</font>,正确率<font color='#ff0000'>中等</font>)"));
        }else{
            zhenti_shuiping.setText(Html.fromHtml("您目前的水平较<font color='#ff0000'>高</font>,正确率较<font color='#ff0000'>高</font>)"));
        }
    }

    @Event(value = {R.id.chankandaan,R.id.chongxinceshi, R.id.zhenti_image_back})
    private void click(View view) {
        // The bundle passes on the paper keys plus tv_content and zhenti as received, and it is
        // built before the switch so both screens opened below get it.
        Bundle bundle = new Bundle();
        bundle.putInt("cet", cet);
        bundle.putString("date", date);
        bundle.putString("paper", paper);
        bundle.putString("tv_content", tv_content);
        bundle.putString("zhenti", zhenti);
        switch (view.getId()) {
            case R.id.zhenti_image_back:
                finish();
                break;
            case R.id.chongxinceshi:
                // Retaking opens ZhentiSlecticActivity and finishes this screen. Viewing answers
                // leaves this screen on the back stack to return to.
                ActivityUtils.startActivity(ZhentiOverActvity.this, ZhentiSlecticActivity.class, bundle);
                finish();
                break;
            case R.id.chankandaan:
                ActivityUtils.startActivity(ZhentiOverActvity.this, ZhentiChakandaanActivity.class, bundle);
                break;
        }
    }
}

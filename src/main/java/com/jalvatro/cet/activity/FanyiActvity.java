/*
 * Shows one translation question for a CET level, taken either from a given exam paper or at
 * random from all of that level's questions. Intent extras supply the level, model, date and
 * paper, and the night-mode preference shezhi_button/yejian picks the colours. The chosen
 * question's index is kept in result, so the sample-answer button passes that same question's
 * example_parse, along with the model, on to FanwenActivity. The three difficulty buttons each
 * show a short toast and close the screen.
 */
package com.jalvatro.cet.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.TranslateDao;
import com.jalvatro.cet.tools.ActivityUtils;

import java.util.List;
import java.util.Random;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.writelayout)
public class FanyiActvity extends BaseActivity {

    private int cet;
    private String date, paper, zhenti, tv_content;
    private int model;
    @ViewInject(R.id.write_image)
    private List<TranslateDao> translateDaos;
    /**
     * Index of the shown question in translateDaos: 0 for a fixed paper and random otherwise. The
     * sample-answer button reads it again.
     */
    private int result;
    @ViewInject(R.id.all1)
    private LinearLayout all1;
    @ViewInject(R.id.all2)
    private LinearLayout all2;
    @ViewInject(R.id.cet_main_tv)
    private TextView cet_main_tv;
    @ViewInject(R.id.fanwen)
    private LinearLayout fanwen;
    @ViewInject(R.id.write_question)
    private TextView write_question;
    @ViewInject(R.id.zhuguan)
    private TextView zhuguan;
    /**
     * Off unless the yejian preference exists and is true.
     */
    private boolean yejian;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        x.view().inject(this);
        ActivityUtils.initTranslucentStatus(this);
        cet = getIntent().getIntExtra("cet", 0);
        model = getIntent().getIntExtra("model", 0);
        date = getIntent().getStringExtra("date");
        paper = getIntent().getStringExtra("paper");
        tv_content = getIntent().getStringExtra("tv_content");
        zhenti = getIntent().getStringExtra("zhenti");
        // The header always reads 翻译 here, whatever the model.
        cet_main_tv.setText("翻译");
        SharedPreferences share = getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        if (share.contains("yejian")) {
            yejian = share.getBoolean("yejian", false);
        }
        if (yejian) {
            all1.setBackgroundResource(R.color.gray_dark);
            all2.setBackgroundResource(R.color.gray_dark);
            fanwen.setBackgroundResource(R.color.gray_dark);
            write_question.setTextColor(ContextCompat.getColor(this, R.color.gray));
            zhuguan.setTextColor(ContextCompat.getColor(this, R.color.gray));
        } else {
            all1.setBackgroundResource(R.color.blue);
            all2.setBackgroundResource(R.color.white);
            fanwen.setBackgroundResource(R.color.blue);
            write_question.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
            zhuguan.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
        }
        // Creates the database singleton if needed before the queries below call getSingle().
        if (MyDataBase.getSingle() == null)
            MyDataBase.init(this);
        // Both date and paper must be non-null to query a single paper. If either is missing,
        // every question for the level is fetched and one is picked at random.
        if (date != null && paper != null) {
            result = 0;
            translateDaos = (List<TranslateDao>) MyDataBase.getSingle().search("fanyi", Integer.toString(cet),
                    date, paper, null);
            // A null or empty result leaves the question text unchanged, and the sample-answer
            // button then shows 无相关资源.
            if (translateDaos != null && translateDaos.size() != 0) {
                write_question.setText(translateDaos.get(result).getQuestion());
            }
        } else {
            translateDaos = (List<TranslateDao>) MyDataBase.getSingle().search("fanyi", Integer.toString(cet), null,
                    null, null);
            if (translateDaos != null && translateDaos.size() != 0) {
                Random random = new Random();
                // nextInt(size) returns 0 to size-1, e.g. 5 questions yield an index from 0 to 4,
                // so get(result) stays in range.
                result = random.nextInt(translateDaos.size());
                write_question.setText(translateDaos.get(result).getQuestion());
            }
        }
    }

    @Event(value = {R.id.image_back, R.id.tv_easy, R.id.tv_nomal, R.id.tv_diffcult, R.id.fanwen})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            // Each difficulty choice only shows a toast and closes the screen; nothing is saved.
            case R.id.tv_easy:
                ActivityUtils.showToast(this,"很简单！");
                finish();
                break;
            case R.id.tv_nomal:
                ActivityUtils.showToast(this,"一般一般！");
                finish();
                break;
            case R.id.tv_diffcult:
                ActivityUtils.showToast(this,"有点难度！");
                finish();
                break;
            case R.id.fanwen:
                // Guards against both a null and an empty list before reading the entry at result.
                if (translateDaos != null) {
                    if (translateDaos.size() != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("fanwen", translateDaos.get(result).getExample_parse());
                        bundle.putInt("model", model);
                        ActivityUtils.startActivity(FanyiActvity.this, FanwenActivity.class, bundle);
                    } else {
                        ActivityUtils.showToast(this,"无相关资源");
                    }
                } else {
                    ActivityUtils.showToast(this,"无相关资源");
                }
                break;
        }
    }
}

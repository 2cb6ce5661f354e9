/*
 * Shows a translation question inside a timed exam, counting the remaining time down once per
 * second on a background thread and returning that time to the caller. init() reads level, the
 * starting minutes and seconds, date and set from the Intent, applies the night-mode colors stored
 * in "shezhi_button", and loads translation records from MyDataBase. A given paper shows its first
 * record; without date and set, a random record of that level is shown. The four buttons, the back
 * key and the timeout each call back(), which sets a result code plus the current min and miao
 * before the screen closes.
 */
package com.jalvatro.cet.activity;

import android.content.Context;
import android.content.Intent;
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

@ContentView(R.layout.zhentiwritelayout)
public class ZhentiFanyiActvity extends BaseActivity {
    @ViewInject(R.id.write_question)
    private TextView write_question;
    @ViewInject(R.id.cet_main_tv)
    private TextView cet_main_tv;
    @ViewInject(R.id.jishi_text)
    private TextView jishi_text;
    @ViewInject(R.id.question)
    private LinearLayout question;
    @ViewInject(R.id.zhenti_all)
    private LinearLayout zhenti_all;
    @ViewInject(R.id.zhuguan)
    private TextView zhuguan;
    /**
     * The initial 119:60 values are overwritten in init() by the "min" and "miao" extras, which
     * default to 0.
     */
    private int min = 119;
    private int miao = 60;
    private int cet;
    /**
     * Volatile because the timer thread reads it while the UI thread clears it on timeout and in
     * onDestroy().
     */
    private volatile boolean jishi = true;
    private boolean yejian;
    private List<TranslateDao> translateDaos;
    private String date;
    private String paper;
    private int result;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        init();
    }

    private void init() {
        ActivityUtils.initTranslucentStatus(this);
        cet = getIntent().getIntExtra("cet", 0);
        // The timer continues from the caller's time; for example, min=10 and miao=0 show 9:59
        // after the first tick.
        miao = getIntent().getIntExtra("miao", 0);
        min = getIntent().getIntExtra("min", 0);
        date = getIntent().getStringExtra("date");
        paper = getIntent().getStringExtra("paper");
        // Started before the views are styled and the question is loaded; its display updates are
        // posted to the UI thread, so they run after init() returns.
        jishi();

        SharedPreferences share = getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        // Night mode stays off when the preference is missing.
        if (share.contains("yejian"))
            yejian = share.getBoolean("yejian", false);
        if (yejian) {
            zhenti_all.setBackgroundResource(R.color.gray_dark);
            question.setBackgroundResource(R.color.gray_dark);
            jishi_text.setTextColor(ContextCompat.getColor(this, R.color.gray));
            write_question.setTextColor(ContextCompat.getColor(this, R.color.gray));
            zhuguan.setTextColor(ContextCompat.getColor(this, R.color.gray));
        } else {
            zhenti_all.setBackgroundResource(R.color.blue);
            question.setBackgroundResource(R.color.white);
            jishi_text.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
            write_question.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
            zhuguan.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
        }

        cet_main_tv.setText("翻译");
        // With a given date and set, index 0 of the matching records is shown; result records
        // which index is displayed.
        if (date != null && paper != null) {
            result = 0;
            // The level is passed as a string; a null or empty result leaves the question text
            // untouched.
            translateDaos = (List<TranslateDao>) MyDataBase.getSingle().search("fanyi", Integer.toString(cet), date, paper, null);
            if (translateDaos != null && translateDaos.size() != 0)
                write_question.setText(translateDaos.get(result).getQuestion());
        } else {
            translateDaos = (List<TranslateDao>) MyDataBase.getSingle().search("fanyi", Integer.toString(cet), null, null, null);
            if (translateDaos != null && translateDaos.size() != 0) {
                Random random = new Random();
                // nextInt(size) picks an index from 0 to size-1, so the record is always in range.
                result = random.nextInt(translateDaos.size());
                write_question.setText(translateDaos.get(result).getQuestion());
            }
        }


    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_easy, R.id.tv_nomal, R.id.tv_diffcult, R.id.image_back})
    private void click(View view) {
        Bundle bundles = new Bundle();
        bundles.putInt("min", min);
        bundles.putInt("miao", miao);
        // Result codes are 1 for the back arrow and 7, 8 and 9 for the easy, normal and difficult
        // buttons; each sets the result before finish().
        switch (view.getId()) {
            case R.id.image_back:
                back(1);
                finish();
                break;
            case R.id.tv_easy:
                back(7);
                finish();
                break;
            case R.id.tv_nomal:
                back(8);
                finish();
                break;
            case R.id.tv_diffcult:
                back(9);
                finish();
                break;
        }
    }

    private void jishi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (jishi) {
                    // Borrowing a minute: at 0 seconds the counter rolls to 59 and min drops by
                    // one, so 5:00 becomes 4:59.
                    if (miao == 0) {
                        miao = 59;
                        min--;
                    } else
                        miao--;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Pads single-digit seconds, so min=4 and miao=5 show "4:05".
                            if (String.valueOf(miao).length() == 1)
                                jishi_text.setText(min + ":0" + miao);
                            else
                                jishi_text.setText(min + ":" + miao);
                            // Checked on the UI thread after the display update; reaching 0:00
                            // stops the loop, returns code 3 and closes the screen.
                            if (min == 0 && miao == 0) {
                                jishi = false;
                                back(3);
                                finish();
                            }
                        }
                    });


                    try {
                        // One tick per second; an interrupt is only logged, and the loop goes on
                        // while jishi is true.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }


    @Override
    public void onBackPressed() {
        // The system back key returns code 1, the same as the back arrow.
        back(1);
        super.onBackPressed();
    }

    /**
     * Packs the remaining min and miao into the result Intent so the caller receives the time left
     * with code i; finish() is left to the callers.
     */
    private void back(int i) {
        Intent intent = new Intent();
        intent.putExtra("min", min);
        intent.putExtra("miao", miao);
        setResult(i, intent);
    }

    @Override
    protected void onDestroy() {
        // Ends the timer loop; the thread exits at its next check of jishi after the current
        // sleep.
        jishi = false;
        super.onDestroy();
    }
}

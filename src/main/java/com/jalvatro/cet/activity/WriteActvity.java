/*
 * Displays one writing prompt for the requested exam level, with an optional image, and lets the
 * user open its sample essay or rate its difficulty and leave. init injects the views and applies
 * day or night colors from the stored settings. It then queries the xiezuo source from MyDataBase:
 * a specific paper when the date and paper extras are both present, otherwise a random prompt of
 * that level. The chosen list and its index, result, are kept so the fanwen click passes that same
 * entry's example to FanwenActivity.
 */
package com.jalvatro.cet.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.WriteDao;
import com.jalvatro.cet.tools.ActivityUtils;

import java.util.List;
import java.util.Random;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.writelayout)
public class WriteActvity extends BaseActivity {

   @ViewInject(R.id.cet_main_tv)
    private TextView cet_main_tv;

   @ViewInject(R.id.write_image)
    private ImageView write_image;

   @ViewInject(R.id.write_question)
    private TextView write_question;
   private int cet;
   private String date,paper;
   private String tv_content,zhenti;
   private int model;
   private boolean yejian;
   /**
    * result indexes writeDaos and must stay within its range; init and the fanwen click both read
    * the same entry through it.
    */
   private int result=0;
   @ViewInject(R.id.fanwen)
   private LinearLayout fanwen;
   private List<WriteDao>writeDaos;
   @ViewInject(R.id.all1)
   private LinearLayout all1;
   @ViewInject(R.id.all2)
   private LinearLayout all2;
   @ViewInject(R.id.zhuguan)
    private TextView zhuguan;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }


    private void init() {
        x.view().inject(this);
        // 沉浸式状态栏兼容
        ActivityUtils.initTranslucentStatus(this);
        // The database singleton is created on demand, so this screen can open even if nothing
        // earlier has initialized it.
        if(MyDataBase.getSingle()==null)
            MyDataBase.init(WriteActvity.this);
        // cet and model default to 0 when the extras are missing.
        cet=getIntent().getIntExtra("cet",0);
        model=getIntent().getIntExtra("model",0);
        date=getIntent().getStringExtra("date");
        paper=getIntent().getStringExtra("paper");
        tv_content=getIntent().getStringExtra("tv_content");
        zhenti=getIntent().getStringExtra("zhenti");
        // Night mode stays false unless yejian has been stored.
        SharedPreferences share=getSharedPreferences("shezhi_button",Context.MODE_PRIVATE);
        if(share.contains("yejian")){
            yejian=share.getBoolean("yejian",false);
        }
        // Both branches set the same five views, so the stored flag changes all of them together.
        if(yejian){
            all1.setBackgroundResource(R.color.gray_dark);
            all2.setBackgroundResource(R.color.gray_dark);
            fanwen.setBackgroundResource(R.color.gray_dark);
            write_question.setTextColor(ContextCompat.getColor(this,R.color.gray));
            zhuguan.setTextColor(ContextCompat.getColor(this,R.color.gray));
        }
        else {
            all1.setBackgroundResource(R.color.blue);
            all2.setBackgroundResource(R.color.white);
            fanwen.setBackgroundResource(R.color.blue);
            write_question.setTextColor(ContextCompat.getColor(this,R.color.gray_dark));
            zhuguan.setTextColor(ContextCompat.getColor(this,R.color.gray_dark));
        }

        if(date!=null&&paper!=null)
        {
            // A specific paper always shows its first matching prompt; result is reset to 0 so
            // that fanwen later opens that prompt's example.
            result=0;
            writeDaos= MyDataBase.getSingle().search("xiezuo",Integer.toString(cet),date,paper,null);
            if(writeDaos!=null&&writeDaos.size()>0) {
                write_question.setText(writeDaos.get(result).getQuestion());
                if (writeDaos.get(result).getImage() != null) {
                    // Only image values containing http are loaded into write_image and made
                    // visible; otherwise the image view keeps its layout visibility.
                    if (writeDaos.get(result).getImage().contains("http")) {
                        write_image.setVisibility(View.VISIBLE);
                        x.image().bind(write_image, writeDaos.get(result).getImage());
                    }
                }
            }
        }
        else {
            writeDaos= MyDataBase.getSingle().search("xiezuo",Integer.toString(cet),null,null,null);
            if(writeDaos!=null&&writeDaos.size()>0){
                Random random=new Random();
                // nextInt returns 0 to size minus 1, for example 0 to 4 for five prompts, so
                // result is a valid index. The size check above avoids calling nextInt(0), which
                // throws.
                result=random.nextInt(writeDaos.size());
                write_question.setText(writeDaos.get(result).getQuestion());
                if (writeDaos.get(result).getImage() != null) {
                    if (writeDaos.get(result).getImage().contains("http")) {
                        write_image.setVisibility(View.VISIBLE);
                        x.image().bind(write_image, writeDaos.get(result).getImage());
                    }
                }
            }
        }
    }
    @Event(type = View.OnClickListener.class,value = {R.id.tv_easy,R.id.tv_nomal,R.id.tv_diffcult,R.id.image_back,R.id.fanwen})
    private void click(View view) {
        switch (view.getId()) {

            case R.id.image_back:
                finish();
                break;
            // The three difficulty buttons only show a toast and close the screen; no rating is
            // stored.
            case R.id.tv_easy:
                ActivityUtils.showToast(this,"很easy！");
                finish();
                break;
            case R.id.tv_nomal:
                ActivityUtils.showToast(this,"一般一般！");
                finish();
                break;
            case R.id.tv_diffcult:
                ActivityUtils.showToast(this,"有难度！");
                finish();
                break;
            case R.id.fanwen:
                // A null list and an empty list both produce the same no-resource toast, so result
                // is only read when an entry exists.
                if(writeDaos!=null){
                    if(writeDaos.size()!=0){
                        Bundle bundle=new Bundle();
                        bundle.putString("fanwen",writeDaos.get(result).getExample_parse());
                        bundle.putInt("model",model);
                        ActivityUtils.startActivity(this,FanwenActivity.class,bundle);
                    }else
                    ActivityUtils.showToast(this,"无相关资源");
                }else
                    ActivityUtils.showToast(this,"无相关资源");
                break;

        }
    }
}

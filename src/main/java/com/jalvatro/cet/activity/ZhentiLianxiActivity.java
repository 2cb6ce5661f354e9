/*
 * Lists the question types of one past paper, chosen by the cet, date and paper extras, and opens
 * the practice screen that matches the tapped row. init injects the views, reads the extras and
 * wires the list. Each tap copies the paper keys and the row's label into a new bundle. The clear
 * button opens a confirmation dialog. Confirming it looks up the paper's listening and reading
 * items and deletes each item's id from the record tables through the two dataBase_ helpers, keyed
 * by the same cet.
 */
package com.jalvatro.cet.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.adpater.ZhentiSelectListviewAdapter;
import com.jalvatro.cet.db.MyDataBase;
import com.jalvatro.cet.dbdao.ListenDao;
import com.jalvatro.cet.dbdao.ReadDao;
import com.jalvatro.cet.tools.ActivityUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.zhentiselectlayout)
public class ZhentiLianxiActivity extends BaseActivity {
    @ViewInject(R.id.zixue_title)
    private TextView tiku_title;
    @ViewInject(R.id.listview_zixue_select)
    private ListView listview_tiku;
    private int cet;
    private String date;
    private String paper;
    private String tv_content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Injection must run before tiku_title and listview_tiku are used below, because they are
        // null until then.
        x.view().inject(this);
        ActivityUtils.initTranslucentStatus(this);
        Bundle bundle = getIntent().getExtras();
        // The values are read straight from getExtras, so the starting intent must carry a bundle.
        // cet, date and paper are kept in fields because the click listener and the clear dialog
        // use them later.
        cet = bundle.getInt("cet");
        date = bundle.getString("date");
        paper = bundle.getString("paper");
        tv_content = bundle.getString("tv_content");
        tiku_title.setText("题型");
        listview_tiku.setAdapter(new ZhentiSelectListviewAdapter(cet, date, this));
        listview_tiku.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The question type is the text shown in the tapped row, so routing below works
                // only if the adapter's labels match these strings exactly.
                TextView type = (TextView) view.findViewById(R.id.tiku_item);
                Bundle bundle = new Bundle();
                bundle.putInt("cet", cet);
                bundle.putString("date", date.toString());
                bundle.putString("paper", paper);
                bundle.putString("type", type.getText().toString());
                // The outgoing tv_content is always the fixed value zhentilianxi, whatever value
                // came in with the extras.
                bundle.putString("tv_content", "zhentilianxi");
                // Without an active network nothing is opened; the user only gets a toast asking
                // them to retry once connected.
                if (ActivityUtils.isNetActive(ZhentiLianxiActivity.this)){
                    // The four listening labels go to ListenActvity, the three reading labels go
                    // to ReadActvity and 翻译 goes to FanyiActvity. Any other label, including an
                    // unexpected one, falls through to WriteActvity.
                    if (type.getText().toString().equals("短对话")||type.getText().toString().equals("短新闻")||
                            type.getText().toString().equals("长对话")||type.getText().toString().equals("短文理解")){
                        ActivityUtils.startActivity(ZhentiLianxiActivity.this, ListenActvity.class, bundle);
                    }else if (type.getText().toString().equals("选词填空")||type.getText().toString().equals("信息匹配")||type.getText().toString().equals("仔细阅读")){
                        ActivityUtils.startActivity(ZhentiLianxiActivity.this, ReadActvity.class, bundle);
                    }else if (type.getText().toString().equals("翻译")){
                        ActivityUtils.startActivity(ZhentiLianxiActivity.this, FanyiActvity.class, bundle);
                    }else{
                        ActivityUtils.startActivity(ZhentiLianxiActivity.this, WriteActvity.class, bundle);
                    }
                }else {
                    ActivityUtils.showToast(ZhentiLianxiActivity.this,"请联网后重试！");
                }
            }
        });
    }

    @Event(value = {R.id.zixue_image_back, R.id.zixue_btn_clear})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.zixue_image_back:
                finish();
                break;
            case R.id.zixue_btn_clear:
                clear();
                break;
        }
    }

    private void clear() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("小提示");
        builder.setMessage("真的要清空做题记录吗？");
        // The dialog is not cancelable, so only its two buttons close it.
        builder.setCancelable(false);
        // The positive button is labelled 取消 and only dismisses the dialog; the deletion runs on
        // the negative button, labelled 确定.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Listening items come from tingli and reading items from read, both filtered by
                // cet, date and paper. A null list is skipped, and the success toast shows even
                // when nothing was found.
                List<ListenDao> listen_zuocuo_List = (List<ListenDao>) MyDataBase.getSingle().search("tingli", Integer.toString(cet),date,paper,null);
                List<ReadDao> read_zuocuo_List = (List<ReadDao>) MyDataBase.getSingle().search("read", Integer.toString(cet),date,paper,null);
                if (listen_zuocuo_List!=null){
                    for (int i = 0; i < listen_zuocuo_List.size(); i++) {
                        dataBase_tingli(listen_zuocuo_List.get(i).getId());
                    }
                }
                if (read_zuocuo_List!=null){
                    for (int i = 0; i < read_zuocuo_List.size(); i++) {
                        dataBase_yuedu(read_zuocuo_List.get(i).getId());
                    }
                }
                ActivityUtils.showToast(ZhentiLianxiActivity.this, "清楚记录成功！");
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes one listening item's id from both the zuocuo and zuodui tables for the current cet;
     * pos is an item id, not a list position.
     */
    private void dataBase_tingli(int pos) {
        MyDataBase.getSingle().delete_error("zuocuo", Integer.toString(cet), pos);
        MyDataBase.getSingle().delete_error("zuodui", Integer.toString(cet), pos);
    }
    /**
     * Works like dataBase_tingli for reading item ids, using the two _read tables.
     */
    private void dataBase_yuedu(int pos) {
        MyDataBase.getSingle().delete_error("zuocuo_read", Integer.toString(cet), pos);
        MyDataBase.getSingle().delete_error("zuodui_read", Integer.toString(cet), pos);
    }
}

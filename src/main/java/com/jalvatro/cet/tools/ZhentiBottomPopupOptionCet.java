/*
 * Shows a bottom-sheet list, built from an inflated layout, for moving between the questions of a
 * paper. The constructor turns two record lists into the 1-based positions of matching question
 * ids. showPopupWindow then passes those positions, the current question and the total to the list
 * adapter. It reads the shared "yejian" preference to pick a dark or light colour scheme. It shows
 * the sheet while dimming the host window, and dismissing it brightens the window again. The
 * context must be an Activity, because the dimming casts it to one.
 */
package com.jalvatro.cet.tools;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvatro.cet.R;
import com.jalvatro.cet.adpater.ZhentiDatikaListviewAdapter;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ShoucangDao;

import java.util.ArrayList;
import java.util.List;

public class ZhentiBottomPopupOptionCet {

    private Context mContext ;
    private PopupWindow mPopupWindow;
    private String mTitle;
    private ListView listView;
    private List<Integer> cuo;
    private List<Integer> dui;
    private boolean yejian;
    private int position;
    //卷子类型
    private String type;
    //模式
    private int model;
    //当前题号
    private int current;
    //总题号
    private int total;

    /**
     * Each index i of id is compared with every record in both lists, and each match appends i+1.
     * For example, id={7,9,4} with error records for ids 9 and 4 gives cuo=[2,3]. A record id that
     * appears twice adds its number twice. An empty id array leaves both lists empty and total at
     * 0.
     */
    public ZhentiBottomPopupOptionCet(int position, String type, int model, int[] id, List<ErrorDao> zuocuoDaos, List<ShoucangDao> zuoduiDaos, int current, Context ctx) {
        this.current = current;
        this.total = id.length;
        mContext =ctx ;
        this.position =position;
        this.type=type;
        this.model=model;
        cuo = new ArrayList<>();
        dui = new ArrayList<>();
        for (int i = 0; i < id.length; i++) {
            for (int j = 0; j < zuocuoDaos.size(); j++) {
                if (id[i]==zuocuoDaos.get(j).getId()){
                    cuo.add(i+1);
                }
            }
            for(int k = 0; k < zuoduiDaos.size(); k++){
                if(id[i]==zuoduiDaos.get(k).getId())
                    dui.add(i+1);
            }
        }

    }

    public void showPopupWindow() {

        View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.zhentibasetools_popup_bottom_cet, null);
        listView = (ListView) popupWindow_view.findViewById(R.id.dakika_listview);
        LinearLayout all= (LinearLayout) popupWindow_view.findViewById(R.id.all);
        TextView fenge1= (TextView) popupWindow_view.findViewById(R.id.fenge1);
        TextView fenge2= (TextView) popupWindow_view.findViewById(R.id.fenge2);
        TextView btn_cancel= (TextView) popupWindow_view.findViewById(R.id.btn_cancel);
       //设置adapter
        listView.setAdapter(new ZhentiDatikaListviewAdapter(type, model, cuo, dui, current, total, mContext));
        // The sheet spans the full width and is only as tall as its content.
        mPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置动画
        mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        //设置背景颜色
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置可以获取焦点
        mPopupWindow.setFocusable(true);
        //设置可以触摸弹出框以外的区域
        mPopupWindow.setOutsideTouchable(true);
        TextView datika=(TextView) popupWindow_view.findViewById(R.id.datika);
        /*取出存储数据*/
        SharedPreferences share = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        // yejian is a field that starts false and changes only when the key exists, so a missing
        // key keeps whatever an earlier call read.
        if (share.contains("yejian")) {
            yejian = share.getBoolean("yejian", false);
        }
        if (yejian){
            all.setBackgroundResource(R.color.gray_dark);
            fenge1.setBackgroundResource(R.color.gray);
            fenge2.setBackgroundResource(R.color.gray);
            btn_cancel.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            datika.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
        }else{
            all.setBackgroundResource(R.color.white);
            fenge1.setBackgroundResource(R.color.colorGray2);
            fenge2.setBackgroundResource(R.color.colorGray2);
            btn_cancel.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            datika.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }

        // With position 2 and yejian on, the fade back to full brightness is skipped, so the
        // window stays at alpha 0.5 after the sheet closes.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!(position==2&&yejian))
                setWindowAlpa(false);
            }
        });

        show(popupWindow_view);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


    }

    /**
     * The sheet sits on the bottom edge with zero offsets. Even when it is already showing, the
     * dim animation still restarts from 1.0.
     */
    private void show(View v) {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
        setWindowAlpa(true);
    }

    /**
     * The isShowing check makes repeated calls harmless. A real dismissal fires the listener set
     * in showPopupWindow.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }


    /**
     * popupwindow出现屏幕变暗，hide变亮
     */
    public void setWindowAlpa(boolean isopen) {
        // Below Honeycomb nothing happens. Otherwise the Activity window's alpha is animated from
        // 1.0 to 0.5 or back over 400 ms. Each frame writes into the same LayoutParams and
        // reapplies them. FLAG_DIM_BEHIND is set on each call and never cleared here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Window window = ((Activity) mContext).getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ValueAnimator animator;
            if (isopen)
                animator = ValueAnimator.ofFloat(1.0f, 0.5f);
            else
                animator = ValueAnimator.ofFloat(0.5f, 1.0f);
            animator.setDuration(400);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    lp.alpha = alpha;
                    window.setAttributes(lp);
                }
            });
            animator.start();
        }
    }

}

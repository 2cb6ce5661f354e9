/*
 * Shows a bottom-sheet settings panel with two switches stored in the "shezhi_button" preferences:
 * "tiaozhuan", which defaults to true, and "yejian", which defaults to false. showPopupWindow
 * loads both values into the switches before attaching listeners. It builds and shows the sheet,
 * then dims the host Activity window. Each toggle is committed at once. Toggling "yejian" also
 * sends local broadcasts to several named receivers so they can restyle themselves. On dismissal
 * the window brightens unless model is 2 and night mode is on. The context must be an Activity,
 * because the dimming casts it to one.
 */
package com.jalvatro.cet.tools;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.jalvatro.cet.R;
import com.kyleduo.switchbutton.SwitchButton;

public class ZhentiBottomPopupOptionShezhi {

    private Context mContext ;
    private PopupWindow mPopupWindow;
    private String mTitle;
    /**
     * These defaults match the getBoolean defaults, so a missing preference key and a fresh
     * install show the same switch states.
     */
    private Boolean tiaozhuan=true;
    private Boolean jiexi=false;
    private Boolean yejian=false;
    private int model;

    /**
     * model is used only by the dismiss listener's brightness check.
     */
    public ZhentiBottomPopupOptionShezhi(int model, Context ctx) {
        mContext =ctx ;
        this.model =model;
    }

    public void showPopupWindow() {

        View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.zhenti_basetools_popup_bottom_shezhi, null);
        SwitchButton shezhi_tiaozhuan = (SwitchButton) popupWindow_view.findViewById(R.id.shezhi_tiaozhuan);
        SwitchButton shezhi_yejian = (SwitchButton) popupWindow_view.findViewById(R.id.shezhi_yejian);
        /*取出存储数据*/
        SharedPreferences share = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
        if (share.contains("tiaozhuan")) {
            tiaozhuan = share.getBoolean("tiaozhuan", true);
        }
        if (share.contains("yejian")) {
            yejian = share.getBoolean("yejian", false);
        }
        // The switches are set before any listener is attached, so showing the panel never writes
        // preferences or sends broadcasts.
        shezhi_tiaozhuan.setChecked(tiaozhuan);
        shezhi_yejian.setChecked(yejian);
        shezhi_tiaozhuan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                /*存储数据*/
                SharedPreferences share = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = share.edit();
                edit.putBoolean("tiaozhuan", isChecked);
                // commit() writes synchronously. Any code that reads "tiaozhuan" afterwards
                // therefore sees the new value.
                edit.commit();
            }
        });
        shezhi_yejian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                /*存储数据*/
                SharedPreferences share = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = share.edit();
                edit.putBoolean("yejian", isChecked);
                // The write is committed before the broadcasts below, so receivers that re-read
                // "yejian" get the new value. The field is then refreshed for the dismiss check.
                edit.commit();
                if (share.contains("yejian")) {
                    yejian = share.getBoolean("yejian", false);
                }
                // LocalBroadcastManager delivers only within this process, and only to receivers
                // registered for these exact action strings. An action with no receiver is
                // silently dropped. Six actions carry "position" = -2, and "readfragment" instead
                // carries "shezhi" = 2.
                Intent intent = new Intent("listenActivity");
                intent.putExtra("position", -2);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                Intent intent11 = new Intent("ListenseContentFragment");
                intent11.putExtra("position", -2);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent11);
                Intent intent3 = new Intent("readfragment");
                intent3.putExtra("shezhi", 2);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent3);
                Intent intent41 = new Intent("readfragment2");
                intent41.putExtra("position", -2);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent41);
                Intent intent51 = new Intent("readfragmentchild1");
                intent51.putExtra("position", -2);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent51);
                Intent intent61 = new Intent("readfragmentchild2");
                intent61.putExtra("position", -2);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent61);
                Intent intent71 = new Intent("readfragmentchild3");
                intent71.putExtra("position", -2);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent71);
            }
        });
        // Full width, content height. Setting a background drawable lets outside touches and the
        // back key close the sheet on older platform versions.
        mPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置动画
        mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        //设置背景颜色
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置可以获取焦点
        mPopupWindow.setFocusable(true);
        //设置可以触摸弹出框以外的区域
        mPopupWindow.setOutsideTouchable(true);

        // yejian here reflects the latest toggle made in this panel, because the yejian listener
        // updates the field.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // With model 2 and yejian on, the fade back to full brightness is skipped, so
                // the window stays at alpha 0.5.
                if (!(model==2&&yejian))
                    setWindowAlpa(false);
            }
        });

        show(popupWindow_view);

        Button btn_cancel= (Button) popupWindow_view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


    }

    /**
     * The sheet is anchored to the bottom edge. The dim animation starts even if the sheet was
     * already showing.
     */
    private void show(View v) {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
        setWindowAlpa(true);
    }

    /**
     * Checks isShowing, so repeated calls do nothing. A real dismissal runs the brightness check
     * above.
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
        // On Honeycomb and later, the window alpha is animated over 400 ms, from 1.0 to 0.5 when
        // opening and back when closing. Each frame reapplies the shared LayoutParams.
        // FLAG_DIM_BEHIND is set on every call and never cleared here.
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

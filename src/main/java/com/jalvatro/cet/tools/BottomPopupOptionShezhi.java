/*
 * Shows a bottom settings sheet with three switches whose states are loaded from and saved to the
 * "shezhi_button" preferences under the keys tiaozhuan, jiexi and yejian. Each toggle commits its
 * key at once; toggling yejian also updates the object's own night flag and sends local broadcasts
 * so registered screens can refresh. The activity window fades to half alpha when the sheet shows,
 * and the dismiss listener fades it back unless model is 2 with night mode on. The context must be
 * an Activity, since setWindowAlpa casts it.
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

public class BottomPopupOptionShezhi {

    private Context mContext;
    private PopupWindow mPopupWindow;
    private String mTitle;
    /**
     * Switch defaults used when a key is absent: tiaozhuan on, jiexi and yejian off. They are
     * boxed but never null, since each starts set and getBoolean returns a primitive.
     */
    private Boolean
            tiaozhuan=true,jiexi=false,yejian=false;
    /**
     * Read only by the dismiss listener.
     */
    private int model;

    /**
     * Stores the context and model only; preferences are read each time the sheet is shown.
     */
    public BottomPopupOptionShezhi(int model, Context context) {
        mContext = context;
        this.model=model;
    }

    public void showPopupWindow() {
        View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.basetools_popup_bottom_shezhi, null);
        SwitchButton shezhi_tiaozhuan=popupWindow_view.findViewById(R.id.shezhi_tiaozhuan);
        SwitchButton shezhi_jiexi=popupWindow_view.findViewById(R.id.shezhi_jiexi);
        SwitchButton shezhi_yejian=popupWindow_view.findViewById(R.id.shezhi_yejian);
        SharedPreferences share=mContext.getSharedPreferences("shezhi_button",Context.MODE_PRIVATE);
        // A key replaces its field only when present; the getBoolean defaults match the field
        // defaults, so an absent key keeps the default or the value from an earlier show of this
        // object.
        if (share.contains("tiaozhuan")){
            tiaozhuan=share.getBoolean("tiaozhuan",true);
        }
        if (share.contains("jiexi")){
            jiexi=share.getBoolean("jiexi",false);
        }
        if (share.contains("yejian")){
            yejian =share.getBoolean("yejian",false);
        }
        // Initial states are set before any listener is attached, so loading them writes nothing
        // back to preferences.
        shezhi_tiaozhuan.setChecked(tiaozhuan);
        shezhi_jiexi.setChecked(jiexi);
        shezhi_yejian.setChecked(yejian);
        shezhi_tiaozhuan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // commit() writes synchronously on the UI thread; the jiexi and yejian handlers
                // below store their keys the same way.
                SharedPreferences share = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = share.edit();
                edit.putBoolean("tiaozhuan", b);
                edit.commit();
            }
        });
        shezhi_jiexi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences share = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = share.edit();
                edit.putBoolean("jiexi", b);
                edit.commit();
            }
        });
        shezhi_yejian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences share = mContext.getSharedPreferences("shezhi_button", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = share.edit();
                edit.putBoolean("yejian", b);
                edit.commit();

                // Refreshing the field lets the dismiss listener see the new night setting; the
                // key was just committed, so it is present.
                if (share.contains("yejian")){
                    yejian =share.getBoolean("yejian",false);
                }
                // Sends sixteen local broadcasts in all: listenActivity, ListenseContentFragment,
                // ten from the loop and three readfragmentchild actions with position -2, plus
                // readfragment with shezhi 2. Only receivers registered for these exact action
                // strings get them.
                Intent intent=new Intent("listenActivity");
                intent.putExtra("position",-2);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                Intent intent11 = new Intent("ListenseContentFragment");
                intent11.putExtra("position",-2);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent11);
                // This action carries the extra shezhi = 2 rather than position.
                Intent intent3=new Intent("readfragment");
                intent3.putExtra("shezhi",2);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent3);
                // This loop produces the actions "readfragment20" through "readfragment29".
                for (int i=0;i<10;i++){
                    Intent intent41=new Intent("readfragment2"+i);
                    intent41.putExtra("position",-2);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent41);
                }
                Intent intent5 = new Intent("readfragmentchild1");
                intent5.putExtra("position",-2);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent5);
                Intent intent61 = new Intent("readfragmentchild2");
                intent61.putExtra("position",-2);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent61);
                Intent intent71 = new Intent("readfragmentchild3");
                intent71.putExtra("position",-2);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent71);
            }
        });

        // Full width, height wrapping the switches; focusable and outside-touchable with a
        // background, so a tap outside dismisses the sheet.
        mPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // When model is 2 and yejian is true, the window stays dimmed after dismissal.
                if (model!=2 || !yejian){
                    setWindowAlpa(false);
                }
            }
        });

        // The cancel button is wired after show, on the view already on screen.
        show(popupWindow_view);
        Button btn_cancel =popupWindow_view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Shows the sheet at the bottom when not already up, then starts the fade to half alpha in
     * either case.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void show(View v) {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
        setWindowAlpa(true);
    }

    /**
     * Does nothing unless the sheet is showing; a real dismissal runs the dismiss listener.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Animates the activity window alpha from 1.0 to 0.5 when true and back when false over 400
     * ms, and returns at once below API 11. Throws ClassCastException if mContext is not an
     * Activity.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setWindowAlpa(boolean isopen) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        final Window window = ((Activity) mContext).getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // FLAG_DIM_BEHIND is set on every call and never cleared here.
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ValueAnimator animator;
        if (isopen) {
            animator = ValueAnimator.ofFloat(1.0f, 0.5f);
        } else {
            animator = ValueAnimator.ofFloat(0.5f, 1.0f);
        }
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onAnimationUpdate(ValueAnimator animation) {
                // lp is shared by every frame and reapplied, so the window ends at exactly the
                // target alpha.
                float alpha = (float) animation.getAnimatedValue();
                lp.alpha = alpha;
                window.setAttributes(lp);
            }
        });
        animator.start();
    }
}

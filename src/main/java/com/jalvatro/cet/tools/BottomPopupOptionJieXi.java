/*
 * Shows a bottom sheet holding an explanation text rendered from HTML, coloured for night or day
 * from the shared preference flag, while the activity window fades to half alpha. showPopupWindow
 * builds and styles the view, registers the dismiss listener and then calls show. The wancheng
 * button and outside taps both close the sheet, and the dismiss listener alone decides whether the
 * window fades back.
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
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvatro.cet.R;

public class BottomPopupOptionJieXi {

    /**
     * Held as an Activity, so setWindowAlpa and hasWindowFocus need no cast.
     */
    private Activity mContext;
    private PopupWindow mPopupWindow;
    /**
     * parse is the HTML put in the sheet; when null the text view keeps whatever the layout gives
     * it.
     */
    private String parse,daan;
    /**
     * Night flag read from preferences on each show; keeps its last value when the key is absent.
     */
    private boolean yejian;
    /**
     * Read only by the dismiss listener.
     */
    private int model;

    public BottomPopupOptionJieXi(int model,String daan,String parse, Activity context) {
        mContext = context;
        this.model=model;
        this.parse=parse;
        this.daan=daan;
    }

    public void showPopupWindow() {
        View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.basetools_popup_bottom_jiexi, null);
        TextView wancheng = popupWindow_view.findViewById(R.id.wancheng);
        // This local shadows the parse field, so the HTML source is read as this.parse.
        final TextView parse= popupWindow_view.findViewById(R.id.parse);
        TextView fenge= popupWindow_view.findViewById(R.id.fenge);
        TextView jiexititle=popupWindow_view.findViewById(R.id.jiexititle);
        LinearLayout layout_popup_add=popupWindow_view.findViewById(R.id.layout_popup_add);
        if (this.parse!=null){
            // Markup becomes styled text, e.g. "<b>A</b>" shows a bold A.
            parse.setText(Html.fromHtml(this.parse));
        }
        // Same preference file and key that the settings sheet's night switch writes.
        SharedPreferences share=mContext.getSharedPreferences("shezhi_button",Context.MODE_PRIVATE);
        if (share.contains("yejian")){
            yejian =share.getBoolean("yejian",false);
        }
        if (yejian){
            layout_popup_add.setBackgroundResource(R.color.gray_dark);
            fenge.setBackgroundResource(R.color.gray);
            parse.setTextColor(ContextCompat.getColor(mContext,R.color.gray));
            jiexititle.setTextColor(ContextCompat.getColor(mContext,R.color.gray));
        }else {
            layout_popup_add.setBackgroundResource(R.color.white);
            fenge.setBackgroundResource(R.color.colorGray2);
            fenge.setBackgroundResource(R.color.colorGray2);
            parse.setTextColor(ContextCompat.getColor(mContext,R.color.black));
            jiexititle.setTextColor(ContextCompat.getColor(mContext,R.color.black));
        }
        // Full screen width, with height wrapping the explanation.
        mPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // A background drawable with outside-touchable lets a tap outside close the sheet, which
        // runs the dismiss listener.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        // This is the only place the alpha is restored. When model is 2 and yejian is true, the
        // window stays at 0.5 after any dismissal.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (model!=2 || !yejian){
                    setWindowAlpa(false);
                }
            }
        });
        show(popupWindow_view);
        // The button only dismisses, so every way of closing goes through the same alpha rule in
        // the dismiss listener.
        wancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void show(View v) {
        // The popup is shown only while the activity window has focus, and the window is dimmed
        // only when it was shown, since its dismissal alone restores the alpha.
        if (mPopupWindow != null && !mPopupWindow.isShowing()&&mContext.hasWindowFocus()) {
            mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            setWindowAlpa(true);
        }
    }

    /**
     * Does nothing unless the sheet is showing, which covers the case where show skipped it for
     * lack of focus.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Alpha moves between 1.0 and 0.5 over 400 ms, with no dimming below API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setWindowAlpa(boolean isopen) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        // FLAG_DIM_BEHIND below is set on every call and not cleared here.
        final Window window = mContext.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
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
                // The same LayoutParams object is rewritten and reapplied each frame, so the
                // window ends at exactly the target alpha.
                float alpha = (float) animation.getAnimatedValue();
                lp.alpha = alpha;
                window.setAttributes(lp);
            }
        });
        animator.start();
    }
}

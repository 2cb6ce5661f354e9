/*
 * Builds and shows a bottom sheet that lists positions of ids and counts how many of them match
 * the ErrorDao list and the ShoucangDao list. The constructor scans every id against both lists
 * once and keeps the matching 1-based positions. showPopupWindow then inflates the layout, hands
 * those lists to DatikaListviewAdapter, applies the night or day palette read from preferences and
 * shows the sheet. The host window fades to half alpha while the sheet is up and back when it
 * closes, through setWindowAlpa, which needs the context to be an Activity. onDestroy releases the
 * lists, popup and context, so the object must not be shown again afterwards.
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
import com.jalvatro.cet.adpater.DatikaListviewAdapter;
import com.jalvatro.cet.dbdao.ErrorDao;
import com.jalvatro.cet.dbdao.ShoucangDao;

import java.util.ArrayList;
import java.util.List;

public class BottomPopupOptionCet {

    private Context mContext;
    private PopupWindow mPopupWindow;
    private String mTitle;
    /**
     * 1-based positions in id whose value equals an ErrorDao id; passed to the adapter and counted
     * in the header when type is null.
     */
    private List<Integer> cuo;
    /**
     * 1-based positions in id whose value equals a ShoucangDao id.
     */
    private List<Integer> dui;
    /**
     * current goes straight to the adapter; total is id.length and becomes the cuo count when type
     * is set.
     */
    private int current,total;
    private ListView listView;
    /**
     * Only compared with 2 in the cancel handler, where it decides together with yejian whether
     * the click starts an extra fade back.
     */
    private int p;
    private int model;
    /**
     * When non-null, the header shows 0 and total instead of the two list sizes.
     */
    private String type;
    /**
     * Night flag; keeps its last value (false at first) when the preference key is absent.
     */
    private boolean yejian;

    /**
     * Example: for id = {7, 9, 12}, ErrorDao ids {9} and ShoucangDao ids {7, 12}, cuo becomes [2]
     * and dui [1, 3]. A position is added once per matching DAO entry, so a duplicated DAO id adds
     * it twice.
     */
    public BottomPopupOptionCet( int p, String type, int model,int[] id, List<ErrorDao> zuocuoDaos,List<ShoucangDao> zuoduiDaos,int current, Context context) {
        this.current= current;
        this.total=id.length;
        this.p=p;
        mContext = context;
        this.type=type;
        this.model=model;
        cuo=new ArrayList<Integer>();
        dui=new ArrayList<>();
        // The nested scan costs id.length times the size of each DAO list; empty DAO lists leave
        // cuo and dui empty.
        for (int i = 0; i <id.length ; i++) {
            for (int j = 0; j <zuocuoDaos.size() ; j++) {
                if (id[i]==zuocuoDaos.get(j).getId()){
                    cuo.add(i+1);

                }
            }
            for (int k = 0; k < zuoduiDaos.size(); k++) {
                if (id[i]==zuoduiDaos.get(k).getId()){
                    dui.add(i+1);
                }
            }
        }
    }

    public void showPopupWindow() {
        View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.basetools_popup_bottom_cet, null);
        listView = (ListView) popupWindow_view.findViewById(R.id.dakika_listview);
        LinearLayout all=popupWindow_view.findViewById(R.id.all);
        TextView fenge1=popupWindow_view.findViewById(R.id.fenge1);
        TextView fenge2=popupWindow_view.findViewById(R.id.fenge2);
        TextView btn_cancel =popupWindow_view.findViewById(R.id.btn_cancel);
        listView.setAdapter(new DatikaListviewAdapter(type,model,cuo,dui,current,total,mContext));
        mPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // These locals shadow the dui and cuo fields, so the sizes below are read through this.dui
        // and this.cuo.
        TextView dui = (TextView) popupWindow_view.findViewById(R.id.dui_num);
        TextView cuo = (TextView) popupWindow_view.findViewById(R.id.cuo_num);
        // Same preference file and key that the settings sheet's night switch writes, so a change
        // there shows the next time this sheet opens.
        SharedPreferences share=mContext.getSharedPreferences("shezhi_button",Context.MODE_PRIVATE);
        if (share.contains("yejian")){
            yejian =share.getBoolean("yejian",false);
        }
        if (yejian){
            all.setBackgroundResource(R.color.gray_dark);
            fenge1.setBackgroundResource(R.color.gray);
            fenge2.setBackgroundResource(R.color.gray);
            btn_cancel.setTextColor(ContextCompat.getColor(mContext,R.color.gray));
        }else {
            all.setBackgroundResource(R.color.white);
            fenge1.setBackgroundResource(R.color.colorGray2);
            fenge2.setBackgroundResource(R.color.colorGray2);
            btn_cancel.setTextColor(ContextCompat.getColor(mContext,R.color.black));
        }
        // Example: with type set and 20 ids the header reads 0 and 20; with type null, cuo [2] and
        // dui [1, 3] make dui show 2 and cuo show 1.
        if (type!=null){
            dui.setText("0");
            cuo.setText(""+total);
        }else {
            dui.setText(""+this.dui.size());
            cuo.setText(""+this.cuo.size());
        }
        // Dismissal by the cancel button or an outside tap runs this listener, which always fades
        // the window back from 0.5 to 1.0.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpa(false);
            }
        });

        show(popupWindow_view);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unless p is 2 while night mode is on, a fade back starts here, and dismiss()
                // then fires the dismiss listener, which starts its own fade from 0.5 to 1.0.
                if (p!=2 || !yejian){
                    setWindowAlpa(false);
                }
                dismiss();
            }
        });

    }

    /**
     * Shows the sheet at the bottom with no offset when it isn't already up, then starts the fade
     * to half alpha in either case.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void show(View v) {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
        setWindowAlpa(true);
    }

    /**
     * Does nothing when the popup was never built or is already hidden, so repeated calls do
     * nothing more.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();

        }
    }

    /**
     * Fades the host activity window between full and half alpha over 400 ms by writing lp.alpha
     * on each frame; true fades out, false fades back. A context that is not an Activity makes the
     * cast throw ClassCastException.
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
                // The same LayoutParams object is changed and reapplied each frame, so the last
                // frame leaves alpha at exactly 0.5 or 1.0.
                float alpha = (float) animation.getAnimatedValue();
                lp.alpha = alpha;
                window.setAttributes(lp);
            }
        });
        animator.start();
    }
    /**
     * Dismisses the popup before mContext is nulled; after this, setWindowAlpa would hit a null
     * context, so showPopupWindow must not be called again.
     */
    public void onDestroy(){
        if (dui!=null){
            dui.clear();
            dui=null;
        }
        if (cuo!=null){
            cuo.clear();
            cuo=null;
        }
        if (listView!=null){
            listView=null;
        }
        if (mPopupWindow!=null){
            mPopupWindow.dismiss();
            mPopupWindow=null;
        }
        if (mContext!=null){
            mContext=null;
        }
    }
}

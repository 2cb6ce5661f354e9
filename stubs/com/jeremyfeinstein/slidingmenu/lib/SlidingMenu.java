package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry serves.
 * Only the members MainActivity calls: a left menu inflated from a layout and laid over the activity's
 * window, opened by showMenu() and closed when the user taps the part of the screen it leaves uncovered
 * (dimmed by the fade degree, with a shadow of the shadow width at the menu's edge). Opening and closing
 * call the listeners. Dragging the menu by touch is not reproduced; the touch modes are only kept.
 */
public class SlidingMenu extends LinearLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private final View shadow;
    private int mode, touchModeAbove, touchModeBehind;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Activity activity) {
        super(activity);
        setOrientation(HORIZONTAL);
        setVisibility(GONE);
        behind = new FrameLayout(activity);
        behind.setClickable(true);
        addView(behind, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        above = new FrameLayout(activity);
        above.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        addView(above, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        shadow = new View(activity);
        shadow.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x66000000, Color.TRANSPARENT}));
        above.addView(shadow, new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        // Kept only; the menu is always built on the left.
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setTouchModeBehind(int touchMode) {
        touchModeBehind = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
    }

    /** The width of the content that stays visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        above.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        // A fixed dim over the content, not one that grows as the menu opens, as in the library.
        above.setBackgroundColor(Color.argb(Math.round(degree * 255), 0, 0, 0));
    }

    /** Lays the menu over the whole window of the activity. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored: the menu lies over the decor view instead of moving the window's
        // content aside, as the library's SLIDING_WINDOW does.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Shows the menu at once, with no slide animation; the library animates it open.
     */
    public void showMenu() {
        if (getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        bringToFront();
        if (openListener != null) {
            openListener.onOpen();
        }
    }

    private void close() {
        setVisibility(GONE);
        if (closeListener != null) {
            closeListener.onClose();
        }
    }
}

/*
 * Drives clicks and taps in Robolectric tests. Each path resets the xUtils click guard by
 * reflection, delivers the input, then idles the main looper, so any work the click posted has run
 * before the caller asserts.
 */
package com.jalvatro.cet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Clicks as a person would, a while after the last one: xUtils drops an @Event click that comes
 * within 300 ms of the previous one (its static lastClickTime outlives each test), so the guard is
 * reset before the click; the main looper is idled after it.
 */
public final class Clicks {

    private Clicks() {
    }

    public static void click(View view) {
        waitOutTheGuard();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the middle of view, sent through from (a view that holds it), so the view that takes the touch gets the click. */
    public static void touch(View from, View view) {
        waitOutTheGuard();
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        from.getLocationInWindow(origin);
        // dispatchTouchEvent on from takes coordinates in from's own space, so the view's window
        // position is made relative to from and moved to its centre. For example, a 200 by 60 view
        // at (40, 300), with from at (0, 100), gives (140, 230).
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        from.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event lands on the same point 50 ms after the down, with no modifier keys held.
        from.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitOutTheGuard() {
        try {
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

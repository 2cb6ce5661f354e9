package com.jalvatro.cet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
        try {
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Keeps the screen height in pixels, read once by init, and looks up the status bar height.
 */
package com.jalvatro.cet.tools;

import android.content.Context;

public class DeviceUtils {
    /**
     * Stays 0 until init runs.
     */
    private static int deviceH;

    public static void init(Context context) {
        deviceH = context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen is absent, and the reported height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    //屏幕高度(px)
    public static int getDeviceH() {
        return deviceH;
    }
}

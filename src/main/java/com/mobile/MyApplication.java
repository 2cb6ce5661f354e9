/*
 * Sets up process-wide state before any activity runs: a static application context, and xUtils,
 * which x.view().inject needs.
 */
package com.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.xutils.x;

public class MyApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
    }

    //结束应用
    public static void exit(Activity activity) {
        // finishAffinity closes this activity and those beneath it in the task.
        activity.finishAffinity();
    }
}

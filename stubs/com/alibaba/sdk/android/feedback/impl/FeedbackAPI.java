package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

/**
 * Stand-in for the Alibaba feedback SDK (an outside feedback service that cannot be had here): the
 * members the app calls. There is no service to send feedback to or to receive replies from, so the
 * feedback page is only marked open (and logged), the unread count is that of the replies held (none),
 * and the page settings are kept. cleanActivity() closes the page.
 */
public final class FeedbackAPI {
    private static final String TAG = "FeedbackAPI";
    private static boolean pageOpen;
    private static int unreadReplies;
    private static float historyTextSize;
    private static int backIcon;

    private FeedbackAPI() {
    }

    /**
     * Starts no activity, unlike the SDK; it only sets a flag and logs.
     */
    public static void openFeedbackActivity() {
        pageOpen = true;
        Log.i(TAG, "feedback page opened (no feedback service here)");
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        // Always reports 0 at once, since unreadReplies is never set.
        callback.onSuccess(unreadReplies);
    }

    public static void setHistoryTextSize(float size) {
        historyTextSize = size;
    }

    public static void setBackIcon(int resId) {
        backIcon = resId;
    }

    public static void cleanActivity() {
        pageOpen = false;
    }
}

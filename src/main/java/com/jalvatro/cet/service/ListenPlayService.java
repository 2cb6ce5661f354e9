/*
 * Plays one audio URL with a MediaPlayer held in a static field, driven by start intents whose
 * "type" extra selects play (1), pause (2) or resume (3). While audio plays, a background thread
 * broadcasts the duration and position every second under the action "getDuration", and onCreate
 * registers ListenActvity.GetReceiver for that action. The nested MyReceiver seeks the same static
 * player when it gets a positive "seekto" extra. flag and poller end the polling thread, and
 * onDestroy releases the player and unregisters the receiver.
 */
package com.jalvatro.cet.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.jalvatro.cet.activity.ListenActvity;

import java.io.IOException;

public class ListenPlayService extends Service {
    private ListenActvity.GetReceiver getReceiver;
    /**
     * Static so the static MyReceiver can reach it; it is built only when null, so the url of
     * later intents is ignored until onDestroy clears the player.
     */
    private static MediaPlayer player;
    // Read by the polling thread, so a change made on the main thread is seen at its next check.
    private volatile boolean flag = true;
    // The polling thread times() started last; an older one ends at its next check.
    private volatile Thread poller;
    /**
     * Last values read by the polling thread, in milliseconds as MediaPlayer reports them.
     */
    private int getDuration;
    private int getCurrentPosition;

    public ListenPlayService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //注册接收器
        IntentFilter filter = new IntentFilter("getDuration");
        getReceiver = new ListenActvity.GetReceiver();
        // Listens for the very action the polling thread sends, so each progress broadcast reaches
        // ListenActvity.GetReceiver.
        registerReceiver(getReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before the player is touched so the polling loop stops at its next check.
        flag = false;
        if (player != null) {
            player.stop();
            player.release();
            // Nulling the static field lets the next start command build a fresh player with its
            // own url.
            player = null;
        }
        if (getReceiver != null) {
            unregisterReceiver(getReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Every start intent must carry extras; a missing "type" reads as 0 and matches no
            // case.
            int op = bundle.getInt("type");
            String url = bundle.getString("url");
            if (player == null) {
                //每次从服务开始的实例化MediaPlayer，保证了单例
                player = new MediaPlayer();
                if (url != null) {
                    try {
                        player.setDataSource(url);
                    } catch (IOException e) {
                        // A failed setDataSource only prints the trace; the player is kept and the
                        // command still runs.
                        e.printStackTrace();
                    }
                }
                player.setLooping(false);
            }
            switch (op) {
                case 1:
                    //播放
                    play();
                    break;
                case 2:
                    //暂停
                    pause();
                    break;
                case 3:
                    //继续
                    try {
                        // Resume starts the player only when it is not already playing.
                        if (player != null && !player.isPlaying()) {
                            player.start();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    flag = true;
                    // Starts a new polling thread; the previous one, stopped by pause, has already
                    // left or will leave its loop.
                    times();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //暂停功能
    private void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            // Clearing flag stops the polling thread; resume (case 3) later starts a new one.
            flag = false;
        }
    }

    //播放功能
    private void play() {
        if (player != null && !player.isPlaying()) {
            try {
                // prepareAsync returns at once; the listener starts playback when preparation
                // finishes.
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        if (player != null && !player.isPlaying()) {
                            player.start();
                        }
                    }
                });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Polling begins immediately but broadcasts only once isPlaying is true, which happens
            // after onPrepared starts the player.
            flag = true;
            times();
        }
    }

    //发送当前播放的时间,通过广播的方式
    public void times() {
        if (player != null) {
            // poller always holds the newest thread, and the loop test poller == this makes any
            // older thread quit at its next check, so only the newest keeps broadcasting.
            poller = new Thread() {
                @Override
                public void run() {
                    while (flag && poller == this) {
                        // onDestroy may release and clear the player between these calls.
                        MediaPlayer p = player;
                        try {
                            if (p != null && p.isPlaying()) {
                                getDuration = p.getDuration();
                                getCurrentPosition = p.getCurrentPosition();
                                // For 30 seconds into a 125-second clip the extras carry
                                // getDuration 125000 and getCurrentPosition 30000.
                                Intent intent = new Intent("getDuration");
                                intent.putExtra("getDuration", getDuration);
                                intent.putExtra("getCurrentPosition", getCurrentPosition);
                                sendBroadcast(intent);
                            }
                        } catch (IllegalStateException e) {
                            // Released meanwhile: flag, cleared first, ends the loop.
                            e.printStackTrace();
                        }
                        try {
                            //每隔一秒进行一次查询
                            sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt only cuts the wait short; the loop goes on while flag
                            // and poller still allow it.
                            e.printStackTrace();
                        }
                    }
                }
            };
            poller.start();
        }
    }

    /**
     * 接收器
     */
    public static class MyReceiver extends BroadcastReceiver {

        public MyReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the extra is absent; the > 0 test also ignores a seek to
            // position 0, and seekto 45000 jumps to 45 seconds.
            int seekto = intent.getIntExtra("seekto", -1);
            if (seekto > 0 && player != null) {
                // Acts on the static player, so it does nothing once onDestroy has cleared it.
                player.seekTo(seekto);
            }
        }
    }
}

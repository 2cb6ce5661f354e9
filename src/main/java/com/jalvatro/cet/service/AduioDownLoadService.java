/*
 * Adds nothing to Service beyond refusing every bind by returning null from onBind.
 */
package com.jalvatro.cet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AduioDownLoadService extends Service {
    public AduioDownLoadService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

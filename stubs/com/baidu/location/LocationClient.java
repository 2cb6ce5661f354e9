package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (a device service that cannot be had here). start() makes one fix:
 * the device's city is the system property "standin.location.city" (e.g. -Dstandin.location.city=北京).
 * The fix is handed to the registered listeners on the main thread, with the city when the options ask
 * for an address. Without that property the device has no fix and no listener is called. stop() ends it.
 */
public class LocationClient {
    public static final String CITY_SETTING = "standin.location.city";

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        // The fix comes from this property, not the device, and each start() makes at most one;
        // the SDK locates the device.
        final String city = System.getProperty(CITY_SETTING);
        if (city == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Mode and openGps have no effect here.
                BDLocation location = new BDLocation(option.needAddress ? city : null);
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    if (!started) {
                        return;
                    }
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}

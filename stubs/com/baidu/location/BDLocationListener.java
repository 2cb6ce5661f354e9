package com.baidu.location;

/** Stand-in for the Baidu location SDK's listener (see LocationClient): receives one location per fix. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

package com.baidu.location;

/** Stand-in for the Baidu location SDK's request options (see LocationClient); the members the app sets. */
public class LocationClientOption {
    public enum LocationMode {
        /**
         * Only Hight_Accuracy here; the SDK has other modes too.
         */
        Hight_Accuracy
    }

    LocationMode mode;
    boolean needAddress;
    boolean openGps;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}

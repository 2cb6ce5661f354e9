package com.baidu.location;

/** Stand-in for the Baidu location SDK's location (see LocationClient): only the city the app reads. */
public class BDLocation {
    private final String city;

    BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}

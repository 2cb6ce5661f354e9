/*
 * Gson fills every field by name, but only results has a getter for callers.
 */
package com.jalvatro.cet.modle.weather;

import java.util.List;

/**
 * 天气接口返回的整体数据
 */
public class WeatherJsonBean {
    private int error;
    private String status;
    private String date;
    private List<Results> results;

    public List<Results> getResults() {
        return results;
    }
}

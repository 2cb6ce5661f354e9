/*
 * Gson fills both fields by their JSON key names, because the class has no setters or constructor.
 */
package com.jalvatro.cet.modle.weather;

import java.util.List;

/**
 * 一个城市的天气
 */
public class Results {
    private String currentCity;
    private List<Weather_data> weather_data;

    public String getCurrentCity() {
        return currentCity;
    }

    public List<Weather_data> getWeather_data() {
        return weather_data;
    }
}

/*
 * Gson copies the JSON key date straight into this field.
 */
package com.jalvatro.cet.modle.weather;

/**
 * 一天的天气，date 形如 "周二 03月05日 (实时：12℃)"
 */
public class Weather_data {
    private String date;

    public String getDate() {
        return date;
    }
}

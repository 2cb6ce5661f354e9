/*
 * One shared Gson instance turns a JSON string into an object of the given class.
 */
package com.jalvatro.cet.tools;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    //json字符串转成对象
    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        return gson.fromJson(gsonString, cls);
    }
}

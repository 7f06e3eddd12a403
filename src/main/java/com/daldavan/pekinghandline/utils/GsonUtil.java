/*
 * Wraps one shared Gson instance, created once, to turn objects into JSON strings and JSON back
 * into a given class.
 */
package com.daldavan.pekinghandline.utils;

import com.google.gson.Gson;

/**
 * Gson 转换工具
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    private GsonUtil() {
    }

    /**
     * 转成json
     */
    public static String GsonString(Object object) {
        return gson.toJson(object);
    }

    /**
     * json转成bean
     */
    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        return gson.fromJson(gsonString, cls);
    }
}

/*
 * Two static helpers: a blank check that treats null, empty and whitespace-only strings alike, and
 * a URL method that returns its input unchanged.
 */
package com.daldavan.pekinghandline.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * null、空串或只有空白都算空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 直播头像的缩略图地址；地址本身不带尺寸参数，原样返回
     */
    public static String convertScaleImageUrl(String url) {
        return url;
    }
}

/*
 * Lazily created singleton that checks phone numbers against two patterns. The first is an
 * 11-digit mobile number starting with 1. The second is a 7- or 8-digit landline with an optional
 * area code.
 */
package com.daldavan.pekinghandline.utils;

import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class StringHelper {

    private static final Pattern MOBILE = Pattern.compile("^1[0-9]{10}$");
    private static final Pattern PHONE = Pattern.compile("^(0[0-9]{2,3}-?)?[0-9]{7,8}$");
    private static StringHelper instance;

    private StringHelper() {
    }

    public static synchronized StringHelper getInstance() {
        if (instance == null) {
            instance = new StringHelper();
        }
        return instance;
    }

    /**
     * @param onlyMobile true 只认11位手机号，false 也认固定电话
     */
    public boolean isPhoneNumber(String phone, boolean onlyMobile) {
        if (phone == null) {
            return false;
        }
        // null is rejected first. For example, 010-12345678 passes only when onlyMobile is false.
        return MOBILE.matcher(phone).matches() || (!onlyMobile && PHONE.matcher(phone).matches());
    }
}

/*
 * Holds app-wide constants: cache and log directories under a hidden folder on external storage,
 * build-tied feature flags, and two mutable static collections that start empty.
 */
package com.daldavan.pekinghandline;

import android.os.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Contants {
    /**
     * Each path below is this root plus a subfolder, so every one ends with a slash and file names
     * can be appended directly; they are fixed once when the class loads.
     */
    public static final String PEKING_PATH = Environment.getExternalStorageDirectory().getPath() + "/.Peking/";
    public static final String CRASH_PATH = PEKING_PATH + "CrashLog/";
    public static final String PIC_CACHE = PEKING_PATH + "Pic/";
    public static final String APP_DB_CACHE_DIRNAME = PEKING_PATH + "shopCache/";
    public static final String PEKING_HISTORY_VERSION_PATH = PEKING_PATH + "history_version/";
    //微信
    public static final String APP_ID_WECHAT = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /**
     * Both flags copy BuildConfig.DEBUG, which is false in this build, so sharing and third-party
     * login stay off.
     */
    public static final boolean SHOW_SHARE = BuildConfig.DEBUG;//是否开启分享显示,默认关闭状态(当BuildConfig.DEBUG == false时)
    public static final boolean SHOW_THIRD_LOGIN = BuildConfig.DEBUG; //是否开启三方登陆 默认关闭状态


    public static Map<String,String> GET_NEWS_TYPE = new HashMap<String, String>();

    public static List<String> USE_GET_LIST = new ArrayList<String>();
}

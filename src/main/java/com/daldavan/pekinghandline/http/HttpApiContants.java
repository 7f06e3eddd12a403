/*
 * Holds the server endpoints the app calls and two lookup tables for post categories. Each
 * endpoint string is built once, when the class initializes, by appending a script name to a base
 * address read from system properties. Setting those properties later has no effect on these
 * values. The two maps mirror each other: one turns a bracketed category label into its numeric
 * code, the other turns that code back into the label.
 */
package com.daldavan.pekinghandline.http;

import java.util.WeakHashMap;

public class HttpApiContants {

    /**
     * 服务器地址，可由系统属性 peking.server、peking.upload.server（默认同 peking.server）指定
     */
    public static final String BASE_URL = System.getProperty("peking.server", "https://news-portal.example/");
    /**
     * Lookup order is peking.upload.server, then peking.server, then a fixed default. With only
     * peking.server set, uploads go to the same server as every other call. With neither set, the
     * upload default differs from BASE_URL's default.
     */
    public static final String BASE_UPLOAD_PIC = System.getProperty("peking.upload.server", System.getProperty("peking.server", "http://203.0.113.10/"));

    /**
     * 协议文件
     */
    public static final String PROTOCOL = BASE_URL + "protocol_yz.html" ;

    /**
     * 视频服务器地址
     */
    public static final String VIDEO_HOST = "http://203.0.113.20/getVideoList.php" ;

    public static final String LOGIN_URL = BASE_URL + "login.php" ;

    public static final String REGISTER_URL = BASE_URL + "register.php" ;

    public static final String GET_SHOP_URL = BASE_URL + "getShopUrl.php" ;

    public static final String GET_CALENDER = BASE_URL + "getCalendar.php" ;

    public static final String UPUSERINFO = BASE_URL + "upUserInfo.php" ;

    public static final String UPPASSWD = BASE_URL + "upPasswd.php" ;

    public static final String SET_INVITE_URL = BASE_URL + "setInvite.php" ;

    public static final String GET_INTEREST_URL = BASE_URL + "getInterest.php" ;

    public static final String SET_INTEREST_URL = BASE_URL + "setInterest.php" ;

    public static final String GET_LIST = BASE_URL + "getList.php" ;

    public static final String GET_NEWS_LIST = BASE_URL + "getNewsList1.php" ;

    public static final String GET_PM = BASE_URL + "getPm25.php" ;

    public static final String CHECK_IN = BASE_URL + "checkIn.php" ;

    public static final String DISCUSS = BASE_URL + "discuss.php" ;

    public static final String SET_COLLECT = BASE_URL + "setCollect.php" ;

    public static final String SET_ATTENTION = BASE_URL + "setAttention.php" ;

    /**
     * The only endpoint here built on BASE_UPLOAD_PIC rather than BASE_URL, so uploads can be
     * pointed at a separate server.
     */
    public static final String UPLOAD_PIC = BASE_UPLOAD_PIC + "uploadPic.php" ;

    public static final String CHECK_JOIN = BASE_URL + "checkjoin.php" ;

    public static final String ACTIVE_JOIN = BASE_URL + "activeJoin.php" ;

    public static final String GET_ACTIVE_LIST = BASE_URL + "getActiveList.php" ;

    public static final String GET_PIC_LIST = BASE_URL + "getPicList.php" ;

    public static final String GET_ACTIVE_SHOW_URL = BASE_URL + "getActiveShow.php" ;

    public static final String GET_CONFIG_URL = BASE_URL + "getConfig5.php" ;

    public static final String GET_NEWS_DETAILS = BASE_URL + "getNewsDetails.php" ;

    public static final String GET_COLLECT_LIST = BASE_URL + "getCollectList.php" ;

    public static final String GET_ATTENTION_URL = BASE_URL + "getAttentionList.php" ;

    public static final String GET_DISCUSS = BASE_URL + "getDiscuss.php" ;

    public static final String GET_SEQUENCE_URL = BASE_URL + "getSequence.php" ;

    public static final String GET_CAR_LIMIT = BASE_URL + "getCarLimit.php" ;

    public static final String GET_SCREEN_URL = BASE_URL + "getOpenScreen.php" ;

    public static final String SEARCH_LIST_URL = BASE_URL + "searchList.php" ;

    public static final String FEEDBACK_MYY = BASE_URL + "feedback.php" ;

    public static final String CHECK_VERSION_URL = BASE_URL + "checkVer.php" ;

    public static final String GET_LUCKY = BASE_URL + "getLucky.php" ;

    public static final String RELEASE = BASE_URL + "release.php" ;

    public static final String GET_INFO_LIST = BASE_URL + "getInfoList.php" ;

    public static final String RELEASE_DEL = BASE_URL + "release_del.php" ;

    public static final String GET_SERVICE = BASE_URL + "getService.php" ;


    // 获取直播列表
    public static final String GET_ZHIBO_LIST = BASE_URL + "huajiaoApi/list_huajiao.php";
    // 录制直播
    public static final String RECORD_ZHIBO = BASE_URL + "huajiaoApi/record_huajiao.php";


    // 获取去哪儿网的酒店预定链接
    public static final String URL_ORDER_HOTEL = "https://touch.qunar.com/hotel/";

    // 获取携程网/买票接口网址
    public static final String URL_BUY_TICKETS = "http://m.ctrip.com/webapp/train/v2/index?from=http%3A%2F%2Fm.ctrip.com%2Fhtml5%2F#!/index";

    public static final String GETREVELATION = BASE_URL + "getRevelation.php";

    /**
     * Maps a category label, brackets included, to its code as a string. The 23 entries cover code
     * 4 and codes 7 through 28, and get returns null for any other label.
     */
    public static WeakHashMap<String,String> UPLOAD_PIC_MAPS;

    static {
        // Any category added here needs the matching reverse entry in GET_PLATE_NAME_MAPS, or the
        // two lookups stop agreeing.
        UPLOAD_PIC_MAPS = new WeakHashMap<>();
        UPLOAD_PIC_MAPS.put("【八卦】","4");
        UPLOAD_PIC_MAPS.put("【直播】","7");
        UPLOAD_PIC_MAPS.put("【拼团】","8");
        UPLOAD_PIC_MAPS.put("【凑单】","9");
        UPLOAD_PIC_MAPS.put("【晒物】","10");
        UPLOAD_PIC_MAPS.put("【纠结】","11");
        UPLOAD_PIC_MAPS.put("【我请客】","12");
        UPLOAD_PIC_MAPS.put("【AA制】","13");
        UPLOAD_PIC_MAPS.put("【谁请我】","14");
        UPLOAD_PIC_MAPS.put("【求租】","15");
        UPLOAD_PIC_MAPS.put("【出租】","16");
        UPLOAD_PIC_MAPS.put("【想买房】","17");
        UPLOAD_PIC_MAPS.put("【想卖房】","18");
        UPLOAD_PIC_MAPS.put("【找男朋友】","19");
        UPLOAD_PIC_MAPS.put("【找女朋友】","20");
        UPLOAD_PIC_MAPS.put("【早教】","21");
        UPLOAD_PIC_MAPS.put("【幼儿园】","22");
        UPLOAD_PIC_MAPS.put("【小学】","23");
        UPLOAD_PIC_MAPS.put("【初中】","24");
        UPLOAD_PIC_MAPS.put("【高中】","25");
        UPLOAD_PIC_MAPS.put("【大学】","26");
        UPLOAD_PIC_MAPS.put("【留学】","27");
        UPLOAD_PIC_MAPS.put("【课外辅导】","28");
    }

    /**
     * Reverse of UPLOAD_PIC_MAPS: get("4") returns the label that UPLOAD_PIC_MAPS maps to "4".
     * Keys are strings, so an int code must be converted first, and codes 5 and 6 have no entry.
     */
    public static WeakHashMap<String,String> GET_PLATE_NAME_MAPS;

    static {
        GET_PLATE_NAME_MAPS = new WeakHashMap<>();
        GET_PLATE_NAME_MAPS.put("4","【八卦】");
        GET_PLATE_NAME_MAPS.put("7","【直播】");
        GET_PLATE_NAME_MAPS.put("8","【拼团】");
        GET_PLATE_NAME_MAPS.put("9","【凑单】");
        GET_PLATE_NAME_MAPS.put("10","【晒物】");
        GET_PLATE_NAME_MAPS.put("11","【纠结】");
        GET_PLATE_NAME_MAPS.put("12","【我请客】");
        GET_PLATE_NAME_MAPS.put("13","【AA制】");
        GET_PLATE_NAME_MAPS.put("14","【谁请我】");
        GET_PLATE_NAME_MAPS.put("15","【求租】");
        GET_PLATE_NAME_MAPS.put("16","【出租】");
        GET_PLATE_NAME_MAPS.put("17","【想买房】");
        GET_PLATE_NAME_MAPS.put("18","【想卖房】");
        GET_PLATE_NAME_MAPS.put("19","【找男朋友】");
        GET_PLATE_NAME_MAPS.put("20","【找女朋友】");
        GET_PLATE_NAME_MAPS.put("21","【早教】");
        GET_PLATE_NAME_MAPS.put("22","【幼儿园】");
        GET_PLATE_NAME_MAPS.put("23","【小学】");
        GET_PLATE_NAME_MAPS.put("24","【初中】");
        GET_PLATE_NAME_MAPS.put("25","【高中】");
        GET_PLATE_NAME_MAPS.put("26","【大学】");
        GET_PLATE_NAME_MAPS.put("27","【留学】");
        GET_PLATE_NAME_MAPS.put("28","【课外辅导】");
    }


}

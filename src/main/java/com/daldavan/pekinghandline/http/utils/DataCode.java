/*
 * Holds string constants, gathered in an interface, that serve as field keys in request maps.
 * RequestHeaderUtils uses the platform, version, device, timestamp, user, phone, location, brand,
 * model, invite and MAC keys to fill a Head. Two keys carry the same string as another constant,
 * so they name one and the same map entry.
 */
package com.daldavan.pekinghandline.http.utils;

public interface DataCode {

    public static final String PAGE = "page";

    public static final String BEGIN_NUM = "beginNum";

    public static final String AMOUNT = "amount";

    public static final String INFO_ID = "infoId";

    public static final String NEWS_ID = "newsId";

    public static final String ACTIVE_ID = "actId";

    public static final String COMMENT_ID = "commentId";

    public static final String COMMENT = "comment";

    public static final String CONTENT = "content";

    public static final String PLATFORM = "platform";

    public static final String VERSION = "version";

    public static final String DEVICE_ID = "deviceId";

    /**
     * getHead stores this as whole seconds in string form, not milliseconds.
     */
    public static final String TIMESTAMP = "timestamp";

    public static final String USER_ID = "userId";

    public static final String PHONE_NUMBER = "phoneNumber";

    /**
     * Used as a value, not a key: getHead stores it under PLATFORM.
     */
    public static final String ANDROID = "android";

    public static final String MOBILE = "mobile";

    public static final String TYPE = "type";

    /**
     * Same string as TYPE, so in one map a PUBLISH_TYPE entry and a TYPE entry overwrite each
     * other.
     */
    public static final String PUBLISH_TYPE = "type";

    public static final String TITLE = "title";

    public static final String WORDS = "words";

    public static final String EMAIl = "eMail";

    public static final String HEADPIC = "headPic";

    public static final String TYPE_ID = "typeId";

    /**
     * getHead puts a Double here when a location is known, or an empty string when it is not;
     * LONGITUDE follows the same rule.
     */
    public static final String LATITUDE = "latitude";

    public static final String LONGITUDE = "longitude";

    public static final String BRAND = "brand";

    public static final String MODEL = "model";

    public static final String TAGS = "tags";

    public static final String SEX = "sex";

    public static final String MICROBLOG = "microBlog";

    public static final String WEICHATID = "weichatId";

    public static final String SETTING = "setting";

    public static final String COLUMNS = "columns";

    public static final String OPEN_JPUSH = "open_jpush";

    /**
     * getHead uses this both as the header key and as the preference key it reads from the
     * "config" store.
     */
    public static final String INVITE = "invite";

    public static final String ID = "id";

    /**
     * getHead adds this key only when the stored channel config has a non-null session key and
     * building the digest throws nothing.
     */
    public static final String MAC = "MAC";

    public static final String INFOS = "infos";

    public static final String STIME = "sTime";

    public static final String SAVE_FLOW = "ProvincialFlow";

    public static final String DETAIL_LINK = "detailLink";

    public static final String COLUMN_ID = "columnId";

    public static final String VERIFICATION = "verification";

    public static final String NEWS_TITLE = "newsTitle";

    public static final String ACTIVE = "active";

    public static final String USER_NAMEMYY = "useranemyy";

    public static final String USER_PIC = "userpic";

    public static final String USER_SEXMYY = "userpicsexmyy";

    public static final String USER_SOURCEMYY = "userpicsourceemyy";

    /**
     * Same string as MOBILE, so both constants address one map entry.
     */
    public static final String USER_MOBILE = "mobile";

    public static final String ADDR = "addr";

    public static final String PASSWORD = "password";

    public static final String AREA = "area";

    public static final String PERMISSION = "CheckPermission";

    public static final String SET_ALIAS = "set_alias";

    public static final String PIC_DATA = "picData";

    public static final String AUTHOR = "author";

    public static final String USERNAME = "userName";

    public static final String PIC_URL = "picUrl";

    public static final String SEQUENCE_ID = "sequenceId";

    public static final String PIC_TYPE = "picType";

    public static final String OPT_MOOD = "optMood";

    public static final String SUBCOLU = "subcolu";
}

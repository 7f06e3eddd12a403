/*
 * Stores and loads app state in SharedPreferences. Each file is named by a string, and objects are
 * kept as Java-serialized bytes encoded in Base64. The account and channel config are also cached
 * in static fields; their file name and key are the MD5 of the class's simple name. getAccount and
 * getConfig fill the cache lazily, and the clear methods empty both the cache and the file.
 * Storing an account also logs out of the JMessage client and logs in again for that user. The
 * file also keeps per-user tag counts as a JSON object that the getUserReadTag methods sort by
 * count.
 */
package com.daldavan.pekinghandline.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.daldavan.pekinghandline.PekingApplication;
import com.daldavan.pekinghandline.model.ChannelConfigModel;
import com.daldavan.pekinghandline.model.UserModel;
import com.huajiao.sdk.base.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefController {
    public static final String PEKING_CACHE = "Peking_cache";

    public static final String CHECK_IN_DATE = "Checkin_date";

    /**
     * In-memory copy of the account. It is filled by storageAccount or lazily by getAccount, and
     * nulled by clearAccount.
     */
    static UserModel account;
    static ChannelConfigModel configModel;


    /**
     * The file name and key are the same MD5 string, and getAccount and clearAccount rebuild it
     * the same way. The model is cached before it is written, so getAccount returns it even if
     * serialization fails.
     */
    public static void storageAccount(UserModel model) {
        String name = Utils.MD5(UserModel.class.getSimpleName());
        account = model;
        PrefController.storageObject(model, name, name);
        JMessageClient.logout();
        loginJpush(model.getBody());
    }

    /**
     * Counts failed login attempts across calls. It is reset to 0 when a login succeeds and when
     * the limit is reached.
     */
    private static int loginTime;

    //极光推送登录
    public static void loginJpush(final UserModel.BodyBean user) {
        // Limits the retries. A first failure (count 0) registers the user and retries with count
        // 1; the next failure raises it to 2 and retries; a third failure raises it to 3, and that
        // call resets it to 0 without trying. So there are at most three logins, with one
        // registration after the first.
        if (loginTime < 3) {
            final String userName = "bjtt" + user.userId;
            // The password is derived from the MD5 of regTime followed by userId, so register and
            // login build the same credentials.
            final String passWord = Utils.MD5(user.regTime + user.userId);
            JMessageClient.login(userName, passWord, new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                    LogUtils.d("login", "gotResult: " + responseCode + "String=" + responseMessage);
                    if (responseCode == 0) {
                        loginTime = 0;
                        final UserInfo info = JMessageClient.getMyInfo();
                        if (info != null) {
                            info.setNickname(user.userName);
                            info.setRegion(user.area);

                            if ("1".equals(user.sex)) {
                                info.setGender(UserInfo.Gender.male);
                            } else if ("2".equals(user.sex)) {
                                info.setGender(UserInfo.Gender.female);
                            } else {
                                info.setGender(UserInfo.Gender.unknown);
                            }
                            try {
                                // The stored birthday is in seconds and is multiplied by 1000 to
                                // get milliseconds. A value that cannot be parsed leaves the
                                // birthday unset, and the rest of the profile is still sent.
                                info.setBirthday(Long.parseLong(user.birthday) * 1000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The avatar file is looked up in the image loader's disk cache by the
                            // headPic URL, so the upload uses whatever was already cached for that
                            // URL.
                            JMessageClient.updateUserAvatar(ImageLoader.getInstance().getDiskCache().get(user.headPic), new BasicCallback() {
                                @Override
                                public void gotResult(int i, String s) {
                                    LogUtils.d("updateUserAvatar", "gotResult: " + i + "String=" + s);
                                }
                            });
                            Log.d("updateMyInfo", "setNickname: " + GsonUtil.GsonString(info));
                            JMessageClient.updateMyInfo(UserInfo.Field.all, info, new BasicCallback() {
                                @Override
                                public void gotResult(int responseCode, String responseMessage) {
                                    LogUtils.d("updateMyInfo", "gotResult: " + responseCode + "String=" + responseMessage);
                                }
                            });
                        }
                    } else {
                        if (loginTime == 0) {
                            JMessageClient.register(userName, passWord, new BasicCallback() {
                                @Override
                                public void gotResult(int responseCode, String responseMessage) {
                                    LogUtils.d("register", "gotResult: " + responseCode + "String=" + responseMessage);
                                    loginTime++;
                                    // The retry runs after registration finishes, whether or not
                                    // the registration succeeded.
                                    loginJpush(user);
                                }
                            });
                        } else {
                            loginTime++;
                            loginJpush(user);
                        }
                    }
                }
            });
        } else {
            loginTime = 0;
        }

    }

    /**
     * Lazily loads the account from preferences. It returns null if nothing was stored or the
     * stored data cannot be deserialized.
     */
    public static UserModel getAccount() {
        if (account == null) {
            String name = Utils.MD5(UserModel.class.getSimpleName());
            account = PrefController.loadObject(name, name);
        }
        return account;
    }

    /**
     * Clears the whole account preferences file, not just one key. It returns whether commit
     * succeeded.
     */
    public static boolean clearAccount() {
        JMessageClient.logout();
        SharedPreferences spf = sharedPref(Utils.MD5(UserModel.class.getSimpleName()));
        account = null;
        return spf.edit().clear().commit();
    }

    /**
     * Same pattern as storageAccount for the channel config, without any messaging login.
     */
    public static void storageConfig(ChannelConfigModel model) {
        String name = Utils.MD5(ChannelConfigModel.class.getSimpleName());
        configModel = model;
        PrefController.storageObject(model, name, name);
    }

    public static ChannelConfigModel getConfig() {
        if (configModel == null) {
            String name = Utils.MD5(ChannelConfigModel.class.getSimpleName());
            configModel = PrefController.loadObject(name, name);
        }
        return configModel;
    }

    public static boolean clearConfig() {
        SharedPreferences spf = sharedPref(Utils.MD5(ChannelConfigModel.class.getSimpleName()));
        configModel = null;
        return spf.edit().clear().commit();
    }

    /**
     * Each name maps to its own private preferences file in the application context.
     */
    public static SharedPreferences sharedPref(String key) {
        return PekingApplication.getPekingAppContext().getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    /**
     * Serializes the model with Java object streams, Base64-encodes the bytes and commits the
     * result as a string. An IOException is logged and nothing is written.
     */
    private static <T extends Serializable> void storageObject(T model, String fileName, String keyName) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(model);
            String serStr = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            sharedPref(fileName).edit().putString(keyName, serStr).commit();
        } catch (IOException e) {
            Log.e("Prefernce", e.toString());
        }
    }

    /**
     * List version of storageObject. The list and its elements must be serializable, or the write
     * throws and is logged.
     */
    public static void storageObject(List<?> obj, String fileName, String keyName) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            String serStr = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            sharedPref(fileName).edit().putString(keyName, serStr).commit();
        } catch (IOException e) {
            Log.e("Prefernce", e.toString());
        }
    }

    /**
     * Reverses storageObject. It returns null when the key is missing, the text is not valid
     * Base64 or deserialization fails. The unchecked cast means a wrong type only fails where the
     * caller uses the result.
     */
    private static <T extends Serializable> T loadObject(String fileName, String keyName) {
        try {
            SharedPreferences sharedPreferences = sharedPref(fileName);
            if (sharedPreferences != null) {
                String content = sharedPreferences.getString(keyName, null);
                if (content != null) {
                    byte[] byteArray = Base64.decode(
                            sharedPreferences.getString(keyName, null),
                            Base64.DEFAULT);
                    ByteArrayInputStream bais = new ByteArrayInputStream(
                            byteArray);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    return (T) ois.readObject();
                }
            }
        } catch (Exception e) {
            Log.e("Prefernce", e.toString());
        }
        return null;
    }

    /**
     * Same as loadObject but returns a plain Object, so the caller must do the cast.
     */
    public static Object loadObject2(String fileName, String keyName) {
        try {
            SharedPreferences sharedPreferences = sharedPref(fileName);
            if (sharedPreferences != null) {
                String content = sharedPreferences.getString(keyName, null);
                if (content != null) {
                    byte[] byteArray = Base64.decode(
                            sharedPreferences.getString(keyName, null),
                            Base64.DEFAULT);
                    ByteArrayInputStream bais = new ByteArrayInputStream(
                            byteArray);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    return ois.readObject();
                }
            }
        } catch (Exception e) {
            Log.e("Prefernce", e.toString());
        }
        return null;
    }

    /**
     * Only String, Boolean, Integer and Long are written. Other types and null write nothing, but
     * commit still runs.
     */
    public static void storageParam(String fileName, String key, Object value) {

        SharedPreferences sharedPreferences = sharedPref(fileName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.commit();
    }

    /**
     * Returns "" when the key is missing.
     */
    public static String loadParam(String fileName, String key) {
        SharedPreferences preferences = sharedPref(fileName);
        if (preferences != null) {
            return preferences.getString(key, "");
        }
        return "";
    }

    /**
     * Returns 0 when the key is missing.
     */
    public static int loadIntParam(String fileName, String key) {
        SharedPreferences preferences = sharedPref(fileName);
        if (preferences != null) {
            return preferences.getInt(key, 0);
        }
        return 0;
    }

    /**
     * Reads the value as a string. An empty or missing value gives false, "true" in any case gives
     * true, and any other text gives false.
     */
    public static Boolean loadBooleanParam(String fileName, String key) {
        String param = loadParam(fileName, key);
        if (TextUtils.isEmpty(param)) {
            return false;
        }
        return Boolean.valueOf(param);
    }

    /**
     * Reads a JSON object text from the fixed "params" file. A missing key gives "", which fails
     * to parse, so the method returns null.
     */
    public static JSONObject loadParams(String key) {
        SharedPreferences preferences = sharedPref("params");
        if (preferences != null) {
            String value = preferences.getString(key, "");
            try {
                return new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adds one to a count for each comma-separated tag. For example, stored {"a":2} plus newTag
     * "a,b,a" becomes {"a":4,"b":1}. The map is rebuilt from the stored JSON before the new tags
     * are counted, then written back as JSON.
     */
    public static void storeUserReadTags(@NonNull String userId, String newTag) {
        String fileName = "userId" + userId;
        String key = "tag";
        String tag = loadParam(fileName, key);
        try {
            ArrayMap<String, Integer> map = new ArrayMap<>();
            JSONObject object = null;
            if (!TextUtils.isEmpty(tag)) {
                object = new JSONObject(tag);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    map.put(next, object.optInt(next));
                }
            }
            for (String tmp : newTag.split(",")) {
                if (map.containsKey(tmp)) {
                    map.put(tmp, map.get(tmp) + 1);
                } else {
                    if (object != null && object.has(tmp)) {
                        map.put(tmp, object.optInt(tmp) + 1);
                    } else {
                        map.put(tmp, 1);
                    }
                }
            }
            storageParam(fileName, key, GsonUtil.GsonString(map));
        } catch (Exception e) {
            // On a parse or split error the stored tags are left unchanged.
            System.out.print("err=====>" + tag);
            e.printStackTrace();
        }
    }

    /**
     * Removes only the tag key from this user's file.
     */
    private static void clearUserTags(String userId) {
        sharedPref("userId" + userId).edit().remove("tag").apply();
    }

    /**
     * Returns tag and count pairs in descending order of count. For example, {"a":1,"b":5,"c":3}
     * with choseCount 2 gives [b=5, c=3]; choseCount 0 or less keeps all of them. If the stored
     * text is missing or cannot be parsed, the user's tags are deleted and the list may be empty.
     */
    public static List<Map.Entry<String, Integer>> getUserReadTag(@NonNull String userId, int choseCount) {
        String fileName = "userId" + userId;
        String key = "tag";
        List<Map.Entry<String, Integer>> result = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(loadParam(fileName, key));
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                result.add(new AbstractMap.SimpleEntry<>(next, (Integer) object.get(next)));
            }
            Collections.sort(result, new Comparator<Map.Entry<String, Integer>>() {
                @Override
                public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                    return o2.getValue().compareTo(o1.getValue());
                }
            });
            if (choseCount > 0 && result.size() > choseCount) {
                // subList returns a view backed by the sorted list, not a separate copy.
                result = result.subList(0, choseCount);
            }
        } catch (Exception e) {
            clearUserTags(userId);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Joins the top tag names with commas and drops the trailing comma. For example, [b=5, c=3]
     * gives "b,c"; no tags gives "".
     */
    public static String getUserReadTagString(@NonNull String userId, int choseCount) {
        List<Map.Entry<String, Integer>> tags = getUserReadTag(userId, choseCount);
        String str = "";
        if (tags.size() > 0) {
            StringBuilder tmpSb = new StringBuilder();
            for (Map.Entry<String, Integer> entry : tags) {
                tmpSb.append(entry.getKey()).append(",");
            }
            str = tmpSb.substring(0, tmpSb.length() - 1);
        }
        return str;
    }
}

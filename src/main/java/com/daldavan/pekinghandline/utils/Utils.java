/*
 * Static helpers for an Android app, nearly all resolving system services through
 * PekingApplication's application context: image-loader options, screen and unit conversions,
 * location lookup, file logging, deletion and size reporting, date and relative-time text, login
 * gating, a family of styled dialogs, network checks, MD5 hashing, font-size scaling and APK
 * installation. Every dialog factory funnels through the private createDialog, which takes its
 * theme from getAppDialog, so window size, gravity, animation and outside-touch cancelling are set
 * in one place. The checkLogin overload that takes tips, and checkIMLogin, both build on
 * createTwoBtnDiolog and wire its right button themselves, since that factory only wires the left
 * one. initChannel is the one method that mutates shared app state: it rewrites ChannelManage's
 * stored channel list and raises the static HomeFragment.changeTab flag.
 */
package com.daldavan.pekinghandline.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DimenRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldavan.pekinghandline.PekingApplication;
import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.ui.activity.LoginActivity;
import com.daldavan.pekinghandline.ui.fragment.HomeFragment;
import com.daldavan.pekinghandline.utils.widget.gridview.Channel;
import com.daldavan.pekinghandline.utils.widget.gridview.bean.ChannelManage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class Utils {
    /**
     * 1天的毫秒数
     */
    public static final long oneDay = 24 * 60 * 60 * 1000L;

    /**
     * The single drawable def serves as the loading, empty-URI and failure placeholder. Images are
     * cached in memory and on disk, downsampled by an integer factor (IN_SAMPLE_INT) and decoded
     * as RGB_565, which uses 2 bytes per pixel instead of ARGB_8888's 4.
     */
    public static DisplayImageOptions getImageOptions(int def) {
        return new DisplayImageOptions.Builder().showImageOnLoading(def)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageForEmptyUri(def).showImageOnFail(def).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * 手机分辨率
     */
    public static float[] getDensity(Context context) {
        // Precondition: context must be an Activity, or the cast below throws ClassCastException.
        // Despite the name, the result holds raw pixel sizes as floats, width in [0] and height in
        // [1], not a density value.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float[] density = new float[2];
        density[0] = screenWidth;
        density[1] = screenHeight;

        return density;
    }

    /**
     * Expects JSON with head.error_code and body.infos. A non-zero code does nothing; code 0 with
     * empty infos calls OKHttpClient.setInterest(); otherwise infos is a comma-separated list of
     * channel names to select. Any parse or lookup exception is printed and swallowed, leaving
     * stored channels untouched.
     */
    public static void initChannel(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getJSONObject("head").getInt("error_code") == 0) {
                if (StringUtils.isEmpty(object.getJSONObject("body").getString("infos"))) {
                    //兴趣爱好为空
                    OKHttpClient.setInterest();
                } else {
                    //兴趣爱好不为空，将这些兴趣爱好选中，并添加到我的频道
                    String[] infos = object.getJSONObject("body").getString("infos").split(",");
                    // This list is edited in place and later saved back wholesale, so every flag
                    // set below ends up persisted.
                    List<Channel> allchn = ChannelManage.getManage().getAllChannel();//包含有频道的

                    // Example: infos "A,B" with channels [X, A, B]. For A, X is set to 0, then A
                    // is set to 1 and flagged. For B, X is set to 0 again, A is skipped because it
                    // is flagged, and B is set to 1. A name with no match resets every unflagged
                    // channel to 0.
                    for (String s : infos) {
                        // The break leaves only this channel scan and moves on to the next
                        // interest name.
                        for (Channel chn : allchn) {
                            // The alreadyHas flag keeps a channel selected by an earlier interest
                            // from being reset to 0 by a later name's scan.
                            if (chn.isAlreadyHas()) continue;
                            if (chn.getName().equals(s)) {

                                chn.setSelected(1);
                                chn.setAlreadyHas(true);
                                break;
                            }
                            chn.setSelected(0);
                        }
                    }
                    try{
                        // The first channel is forced on when it is named 推荐, whatever the
                        // interests say. On an empty list get(0) throws, which the local catch
                        // absorbs, so saving still happens.
                        if(allchn.get(0).getName().equals("推荐")){
                            allchn.get(0).setSelected(1);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    // The stored set is cleared first and then replaced by the edited list;
                    // changeTab is raised only after the save.
                    ChannelManage.getManage().deleteAllChannel();
                    ChannelManage.getManage().saveChannel(allchn);
                    HomeFragment.changeTab=true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first channel in initList whose name equals str, appending that same object to
     * allchn. Returns null and leaves allchn unchanged when no name matches.
     */
    private static Channel addChannelToList(List<Channel> allchn, String str, List<Channel> initList) {
        for (Channel chn : initList) {
            if (chn.getName().equals(str)) {
                allchn.add(chn);
                return chn;
            }
        }
        return null;
    }

    public static int dip2px(float dpValue) {
        final float scale = PekingApplication.getPekingAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dp at
        // density 1.5 gives 15.5, which becomes 15, and 3dp at 2.75 gives 8.75, which becomes 8.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2sp(float pxValue) {
        // scaledDensity includes the user's system font scale. It rounds the same way: 42px at 3.0
        // gives 14 + 0.5, which becomes 14.
        final float fontScale = PekingApplication.getPekingAppContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Prefers GPS over network among enabled providers and returns null if neither is enabled. It
     * never requests updates, so the result is only the last cached fix, which can be null, and it
     * is returned only when fine or coarse location permission is held.
     */
    public static Location getLocation() {
        LocationManager mLocationManager = (LocationManager) PekingApplication.getPekingAppContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        Location location = null;
        List<String> providers = mLocationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            return null;
        }

        // With neither permission granted this branch is empty and location stays null.
        if (ActivityCompat.checkSelfPermission(PekingApplication.getPekingAppContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(PekingApplication.getPekingAppContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        } else {
            location = mLocationManager.getLastKnownLocation(provider);
        }
        return location;
    }

    public static void saveFile(String savePath, String log) {
        // savePath is joined directly to the name, so it must end with a separator: "/data/logs/"
        // gives "/data/logs/save.txt", but "/data/logs" gives "/data/logssave.txt".
        File file = new File(savePath + "save.txt");
        try {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // true opens in append mode, so each call adds to the existing log. The text is
            // written in the platform default charset.
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            try {
                fileOutputStream.write(log.getBytes());
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the device's default time zone, unlike getNowDate, which fixes GMT+08.
     */
    public static String getDateToString(long milSecond) {
        return getDateToString(milSecond, "yyyy-MM-dd");

    }


    public static String getDateToString(long milSecond, String format) {
        Date date = new Date(milSecond);
        // A new formatter per call uses the default locale and time zone; an invalid pattern
        // throws IllegalArgumentException to the caller.
        SimpleDateFormat sf = new SimpleDateFormat(format);

        return sf.format(date);
    }

    /**
     * A plain file is deleted. A directory is walked recursively and every file inside it is
     * deleted, but the directory entries themselves, including file, remain. A path that doesn't
     * exist matches neither branch and nothing happens.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
        }
    }

    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) PekingApplication.getPekingAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Reads the device identifier through TelephonyManager, which requires phone-state
        // permission and can return null where no identifier is available.
        return tm.getDeviceId();
    }

    public static String getPhoneNum() {
        TelephonyManager tm = (TelephonyManager) PekingApplication.getPekingAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can return null or empty when the SIM doesn't carry the number.
        return tm.getLine1Number();
    }

    public static String getVersionName() {
        // "1.0" is returned if the package lookup throws. GET_CONFIGURATIONS only adds
        // configuration data; versionName comes from the base package info.
        String versionName = "1.0";

        try {
            PackageManager manager = PekingApplication.getPekingAppContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(PekingApplication.getPekingAppContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Parses the object's toString() as JSON. A String like {"a":1} yields an object with a=1;
     * null input, or text that isn't a JSON object, yields null.
     */
    public static <T> JSONObject toJson(T object) {
        JSONObject response = null;

        if (object != null) {
            try {
                response = new JSONObject(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }


    public static String encodeBase64File(File file) {
        String str = "";
        try {
            FileInputStream inputFile = new FileInputStream(file);

            // The buffer is sized to the whole file, so the entire content is held in memory
            // before encoding.
            byte[] buffer = new byte[(int) file.length()];

            try {
                inputFile.read(buffer);
            } finally {
                inputFile.close();
            }

            // Base64.DEFAULT inserts a line break after every 76 output characters. An empty
            // string is returned if anything above throws.
            str = Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    public static String getPastDay(String createTime) {
        String nowDate;
        String timeDate;
        long nowTime = System.currentTimeMillis();
        // createTime is epoch seconds; a non-numeric value throws NumberFormatException, which is
        // not caught here.
        long passTime = Long.parseLong(createTime) * 1000;

        // Formatting to yyyy-MM-dd and parsing back snaps both instants to local midnight, so the
        // result counts calendar-day boundaries: created 23:50 yesterday and checked at 00:10
        // today gives "1天前".
        nowDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(nowTime));
        timeDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(passTime));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            nowTime = sdf.parse(nowDate).getTime();
            // If parsing fails, both values keep their exact millisecond timestamps and the
            // difference is no longer day-aligned.
            passTime = sdf.parse(timeDate).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long diff = nowTime - passTime;
        // A creation time on the same day or in the future yields an empty string.
        if (diff > 0) {
            return diff / 1000 / 60 / 60 / 24 + "天前";
        } else {
            return "";
        }
    }

    public static String getPastTime(String createTime) {
        String timeString;
        if (StringUtils.isEmpty(createTime)) {
            timeString = "刚刚";
        } else {
            // Both sides are in seconds. Example: 5400 seconds ago, 5400/60 is 90 (at least 60)
            // and 5400/3600 is 1, giving "1小时前"; 400 days ago gives 400/365 = 1 and "1年前".
            long now = System.currentTimeMillis() / 1000;
            long time = Long.parseLong(createTime);
            long pastTime = now - time;
            // A future createTime makes pastTime negative, so pastTime/60 is below 1 and the text
            // is "刚刚".
            if (pastTime / 60 < 1) {
                timeString = "刚刚";
            } else if (pastTime / 60 >= 1 && pastTime / 60 < 60) {
                timeString = pastTime / 60 + "分钟前";
            } else if (pastTime / 3600 < 24) {
                timeString = pastTime / 3600 + "小时前";
            } else if (pastTime / 60 / 60 / 24 < 365) {
                timeString = pastTime / 60 / 60 / 24 + "天前";
            } else {
                timeString = pastTime / 60 / 60 / 24 / 365 + "年前";
            }
        }
        return timeString;
    }

    public static String getNowDate() {
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
        // The zone is fixed, so the date can differ from the device's: at 20:00 UTC it is already
        // 04:00 the next day in GMT+08.
        dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return dff.format(new Date());
    }

    public static boolean checkLogin(final Context context) {
        // With no stored account it shows a toast, starts LoginActivity and returns false. The
        // enter animation needs context to be a BaseActivity; if the cast fails, the exception is
        // printed after the login screen has already been started.
        if (PrefController.getAccount() == null) {
            try {
                ToastCtrl.getInstance().showToast(0, "请登录");
                context.startActivity(new Intent(context, LoginActivity.class));
                ((BaseActivity) context).overridePendingTransition(R.anim.dialog_anim_enter_translate, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    public static boolean checkLogin(final Context context, final String tips) {
        // Shows a two-button prompt and returns false at once, without waiting for a choice. The
        // right button opens login and dismisses; the left button, wired by createTwoBtnDiolog,
        // only dismisses.
        if (PrefController.getAccount() == null) {
            try {
                final Dialog twoBtnDialog = Utils.createTwoBtnDiolog(context, "温馨提示", tips);
                Button btnConfirm = (Button) twoBtnDialog.findViewById(R.id.btnRight);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((BaseActivity) context).overridePendingTransition(R.anim.dialog_anim_enter_translate, 0);
                        twoBtnDialog.dismiss();
                    }
                });
                twoBtnDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    public static Dialog createShareDialog(final Context context) {
        // Full-width sheet anchored at the bottom; btnCancel dismisses it, and any other buttons
        // in share_dialog are left for the caller.
        Dialog dialog = Utils.createDialog(context, R.layout.share_dialog, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.CenterDialogTranslate, Gravity.BOTTOM, false);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static Dialog createWriteCommentDialog(final Context context) {
        // No listeners are attached, so the caller wires every control in dialog_write_comment.
        return Utils.createDialog(context, R.layout.dialog_write_comment, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.CenterDialogTranslate, Gravity.BOTTOM, false);
    }

    public static Dialog createWheelChooseDialog(final Context context) {
        // Bottom sheet for a single wheel; only tvCancel is wired, and the caller reads the
        // selection.
        Dialog dialog = Utils.createDialog(context, R.layout.wheel_vertical_one, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.CenterDialogTranslate, Gravity.BOTTOM, false);
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static Dialog createDoubleChooseDialog(final Context context) {
        // Same as the single-wheel dialog but with the two-wheel layout; only tvCancel is wired.
        Dialog dialog = Utils.createDialog(context, R.layout.wheel_vertical_two, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.CenterDialogTranslate, Gravity.BOTTOM, false);
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static Dialog createProgressDiolog(Context context) {
        // Centered with the scale animation. Because createDialog enables cancel-on-touch-outside,
        // a tap outside dismisses this progress dialog.
        return createDialog(context, R.layout.dialog_progress, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.CenterDialogScale, Gravity.CENTER, false);
    }

    public static Dialog createJoinActive(Context context) {
        // ivClose dismisses; every other control in dialog_join_active is left for the caller.
        Dialog dialog = createDialog(context, R.layout.dialog_join_active, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.CenterDialogScale, Gravity.CENTER, false);
        dialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static Dialog createChoosePicDialog(final Context context) {
        // This is the only factory using WRAP_CONTENT for width, so the sheet sizes to the
        // photo-choice layout instead of the screen.
        Dialog dialog = Utils.createDialog(context, R.layout.sel_photo_dialog, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.CenterDialogTranslate, Gravity.BOTTOM, false);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static Dialog createProgressBarDialog(final Context context) {
        return Utils.createDialog(context, R.layout.dialog_progressbar, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.CenterDialogScale, Gravity.CENTER, false);
    }

    public static Dialog createOneBtnDialog(final Context context, String title, String content) {
        // btnRight only dismisses; callers needing an action must replace that listener.
        Dialog dialog = Utils.createDialog(context, R.layout.dialog_one_btn, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.CenterDialogScale, Gravity.CENTER, false);
        TextView tvDialogTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(title);
        dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
        tvContent.setText(content);
        return dialog;
    }

    public static Dialog createTwoBtnDiolog(final Context context, String title, String content) {
        // Only btnLeft is wired, to dismiss. btnRight is left for the caller, as the checkLogin
        // overload with tips and checkIMLogin do.
        Dialog dialog = Utils.createDialog(context, R.layout.dialog_two_btn, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.CenterDialogScale, Gravity.CENTER, false);
        TextView tvDialogTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(title);
        dialog.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
        tvContent.setText(content);
        return dialog;
    }

    public static Dialog createEditDialog(final Context context, String title, String contentHint) {
        Dialog editDiloag = Utils.createDialog(context, R.layout.dialog_edit_text, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.CenterDialogScale, Gravity.CENTER, false);
        TextView diaTitle = (TextView) editDiloag.findViewById(R.id.tvDialogTitle);
        View line = editDiloag.findViewById(R.id.line);
        // An empty title hides the title and divider as INVISIBLE, not GONE, so they still take up
        // their layout space.
        if (!TextUtils.isEmpty(title)) {
            diaTitle.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            diaTitle.setText(title);
        } else {
            diaTitle.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);
        }
        editDiloag.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDiloag.dismiss();
            }
        });
        // Only the hint is set here; the caller reads reason_et's text and wires the confirm
        // button.
        EditText editText = (EditText) editDiloag.findViewById(R.id.reason_et);
        editText.setHint(contentHint);

        return editDiloag;
    }

    private static Dialog createDialog(Context context, int resLayout, int width, int height, int styleId, int gravity, boolean canAlphaBg) {
        // Every factory in this class builds through here. canAlphaBg true would make the window
        // fully opaque and remove the dim behind it; every caller in this file passes false, so
        // the theme's default dimming applies. A styleId of 0 skips the window animation.
        Dialog dialog = getAppDialog(context);
        dialog.setContentView(resLayout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        lp.height = height;
        if (canAlphaBg) {
            lp.alpha = 1.0f;
            lp.dimAmount = 0f;
        }
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(gravity);
        if (styleId != 0) {
            dialogWindow.setWindowAnimations(styleId);
        }
        // Tapping outside cancels any dialog built here, including progress dialogs.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private static Dialog getAppDialog(final Context context) {
        return new Dialog(context, R.style.MyDialog);
    }

    public static String getAutoFileOrFilesSize(String... filePaths) {
        File file;
        long fileSize = 0;
        // Sizes are summed per path: directories recursively, anything else through getFileSize.
        // If a path throws, the addition for it never completes, so it contributes 0 and the loop
        // moves on.
        for (int i = 0; i < filePaths.length; i++) {
            file = new File(filePaths[i]);
            try {
                if (file.isDirectory()) {
                    fileSize = fileSize + getFileSizes(file);
                } else {
                    fileSize = fileSize + getFileSize(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return FormetFileSize(fileSize);
    }

    /**
     * Size comes from available(), which for a regular file reports its remaining byte count as an
     * int. A missing path is created as an empty file and counts as 0; if creation fails, the
     * IOException propagates.
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } else {
            file.createNewFile();
        }
        return size;
    }

    private static long getFileSizes(File file) throws Exception {
        long size = 0;
        // listFiles() returns null for an unreadable directory; the resulting NullPointerException
        // reaches getAutoFileOrFilesSize, where that whole path counts as 0.
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            // 如果下面还有文件 递归
            if (fileList[i].isDirectory()) {
                size = size + getFileSizes(fileList[i]);
            } else {
                size = size + getFileSize(fileList[i]);
            }
        }
        return size;
    }

    private static String FormetFileSize(long fileSize) {
        // Thresholds are binary: 1048576 is 1024 squared and 1073741824 is 1024 cubed. "#.00"
        // always prints two decimals and drops a leading zero, so 0 gets the explicit "0B" rather
        // than ".00B". Examples: 512 gives "512.00B", 1536 gives "1.50KB" and 1000000 gives
        // "976.56KB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileSize == 0) {
            fileSizeString = "0B";
        } else if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public static boolean isNetworkConnected() {
        boolean result = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) PekingApplication.getPekingAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network means false. Otherwise the result reflects isAvailable(), which
        // doesn't guarantee an established connection.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            result = mNetworkInfo.isAvailable();
        }
        return result;
    }

    public static boolean isWifiConnected() {
        boolean result = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) PekingApplication.getPekingAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);


        // Looks up the Wi-Fi network by type rather than the active one, so this can be true while
        // traffic goes over mobile data.
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWiFiNetworkInfo != null) {
            result = mWiFiNetworkInfo.isAvailable();
        }
        return result;
    }

    /**
     * Unlike its siblings this is an instance method, so a Utils object is needed to call it. It
     * makes the same availability check for the mobile network type.
     */
    public boolean isMobileConnected() {
        boolean result = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) PekingApplication.getPekingAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mMobileNetworkInfo != null) {
            result = mMobileNetworkInfo.isAvailable();
        }
        return result;
    }

    public static String addTime(String content) {
        // Prefixes content with the current local time as "yyyy-MM-dd HH:mm:ss - ".
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        return date + " - " + content;
    }

    public static String getChatTime(long timestamp, String pattern) {
        String result;
        Date date = new Date();//获取当前时间

        long tl = date.getTime();// 获取毫秒形式的当前时间

        // Rounds down to the local midnight, so later times count as today.
        tl = tl - (tl + TimeZone.getDefault().getOffset(tl)) % oneDay; // 获取当天零点的时间毫秒数

        // Example with a +8h offset at local 09:00: (tl + offset) % oneDay is 9 hours, so tl moves
        // back to local midnight. A message at 08:30 today gives a positive timeLong and shows
        // "08:30"; one from 23:00 yesterday uses pattern. The offset is taken at the current
        // instant.
        long timeLong = timestamp - tl;

        // A timestamp exactly at that boundary or earlier is formatted with the caller's pattern,
        // not as HH:mm.
        if (timeLong > 0) {
            //如果消息的时间是在当前日期
            result = getDateToString(timestamp, "HH:mm");

        } else {
            //如果是其他日期的时间
            result = getDateToString(timestamp, pattern);
        }

        return result;
    }

    //md5加密
    public static String MD5(String sourceStr) {
        // The input is hashed from its platform-default-charset bytes. Any failure, such as a null
        // source, leaves the result null because the catch is empty.
        String resultStr = null;
        try {
            byte[] temp = sourceStr.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(temp);
            byte[] byteDigest = messageDigest.digest();
            StringBuffer buf = new StringBuffer();
            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            // An MD5 digest is always 16 bytes, and each byte becomes two lowercase hex digits,
            // giving 32 characters.
            for (int i = 0; i < 16; i++) {
                int b = byteDigest[i];
                // & binds more loosely than >>>, so this is (b >>> 4) & 0xf; the mask strips
                // sign-extended bits, so b = -1 gives index 15, 'f'.
                buf.append(hexDigits[b >>> 4 & 0xf]);
                buf.append(hexDigits[b & 0xf]);
            }
            resultStr = buf.toString();

        } catch (Exception e) {
        }
        return resultStr;
    }

    //随机数
    public static int randomNum() {
        // Math.random() is in [0, 1), so results run from 10000000 to 109999998 and can have 8 or
        // 9 digits.
        return (int) (Math.random() * 99999999 + 10000000);
    }


    /**
     * 根据本地设置的字体大小，获取更改后的字体大小
     *
     * @param residOld 老的字体大小对应的id
     * @param addSize  每档字体间的间距
     * @return 新的字体大小
     */
    public static float getRegulationsSP(@DimenRes int residOld, float addSize) {
        // The dimension is converted from px to a rounded sp value. Text-size levels 0 to 3 add
        // -1, 0, 2 or 3 steps of addSize; any other level, or a missing setting, adds nothing.
        // Example: a 16sp base, level 2 and addSize 2 give 16 + 2 * 2 = 20. The result is in sp,
        // not px.
        int old = px2sp(PekingApplication.getPekingAppContext().getResources().getDimension(residOld));
        try {
            String textSize = PrefController.loadParam("config", "textSize");
            int addValue = 0;
            // The digit check keeps letters out of parseInt, but a digit string too long for an
            // int still throws; the catch then returns the unscaled old value.
            if (textSize != null && textSize.matches("[0-9]+")) {
                switch (Integer.parseInt(textSize)) {
                    case 0:
                        addValue = -1;
                        break;
                    case 1:
                        addValue = 0;
                        break;
                    case 2:
                        addValue = 2;
                        break;
                    case 3:
                        addValue = 3;
                        break;
                }
            }
            return old + addValue * addSize;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return old;
    }

    /**
     * 安装apk
     */
    public static void installApk(final Context context, final File file) {
        // NEW_TASK lets this start from a non-Activity context.
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(install);
    }

    public static void checkIMLogin(final Activity activity) {
        // Both buttons share one listener that dispatches on view id, replacing the left-button
        // listener set by createTwoBtnDiolog with the same dismiss behaviour.
        final Dialog dialogIMLogin = Utils.createTwoBtnDiolog(activity, "提示", "您的聊天已被迫下线,是否重新进行登录?");
        final Button btnRight = (Button) dialogIMLogin.findViewById(R.id.btnRight);
        Button btnLeft = (Button) dialogIMLogin.findViewById(R.id.btnLeft);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnRight:
                        // Precondition: an account is stored when the right button is tapped,
                        // because getAccount().getBody() is dereferenced directly before the
                        // dialog is dismissed.
                        PrefController.loginJpush(PrefController.getAccount().getBody());
                        dialogIMLogin.dismiss();
                        break;
                    case R.id.btnLeft:
                        dialogIMLogin.dismiss();
                        break;
                }
            }
        };

        btnLeft.setOnClickListener(listener);
        btnRight.setOnClickListener(listener);
        dialogIMLogin.show();
    }

}

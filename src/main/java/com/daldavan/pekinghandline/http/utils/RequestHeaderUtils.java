/*
 * Builds the common header map for requests, reusing one static Head that each getHead call clears
 * and refills. It reads the last known location when either location permission is granted. It
 * takes app and device data from Utils and the user id and invite value from PrefController. When
 * the stored channel config holds a session key, it adds an MD5 digest mixed from the time, the
 * device id and that key. The method is synchronized because the map and the cached
 * LocationManager are static; every caller gets the same Head object, so a later call overwrites
 * what an earlier caller holds.
 */
package com.daldavan.pekinghandline.http.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.daldavan.pekinghandline.PekingApplication;
import com.daldavan.pekinghandline.http.model.Head;
import com.daldavan.pekinghandline.model.ChannelConfigModel;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.Utils;

import java.util.List;

public class RequestHeaderUtils {

    /**
     * The single instance returned by every call, not copied, so its contents change on the next
     * getHead.
     */
    public static Head head;
    private static LocationManager locationManager;


    private RequestHeaderUtils() {

    }

    public synchronized static Head getHead(Context mContext){
        Location loc = null;
        // Either fine or coarse permission is enough, and it is checked against the application
        // context rather than mContext.
        if (ActivityCompat.checkSelfPermission(PekingApplication.getPekingAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(PekingApplication.getPekingAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
            // Get location
            if (locationManager == null) {

                // Created lazily from the first caller's context and kept for all later calls.
                locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            }
            // getProviders(true) lists only enabled providers; GPS is preferred over network, and
            // if neither is enabled loc stays null.
            List<String> providers = locationManager.getProviders(true);
            String provider = null;
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            if (provider != null) {
                // Can return null when the provider has no cached fix, which leads to empty
                // coordinates below.
                loc = locationManager.getLastKnownLocation(provider);
            }
        }
        if (head == null) {
            head = new Head();
        }
        // Clearing drops entries such as MAC left by an earlier call when no session key is
        // present this time.
        head.clear();

        head.put(DataCode.PLATFORM, DataCode.ANDROID);
        head.put(DataCode.VERSION, Utils.getVersionName());
        String deviceId = Utils.getDeviceId();
        head.put(DataCode.DEVICE_ID, deviceId);
        long currentTimeMillis = System.currentTimeMillis();
        // Whole seconds as a string, e.g. 1234567890123 ms becomes "1234567890".
        head.put(DataCode.TIMESTAMP, (currentTimeMillis/1000) + "");
        // Stays "0" when no account or account body is stored.
        String userId = "0";
        if (PrefController.getAccount() != null && PrefController.getAccount().getBody() != null) {
            userId = PrefController.getAccount().getBody().userId;
        }
        head.put(DataCode.USER_ID, userId);
        head.put(DataCode.PHONE_NUMBER, StringUtils.isEmpty(Utils.getPhoneNum()) ? "0" : Utils.getPhoneNum());
        // The two branches put different types under the same keys: Doubles with a location, empty
        // strings without one.
        if (loc != null) {
            head.put(DataCode.LATITUDE, loc.getLatitude());
            head.put(DataCode.LONGITUDE, loc.getLongitude());
        } else {
            head.put(DataCode.LATITUDE, "");
            head.put(DataCode.LONGITUDE, "");
        }
        head.put(DataCode.BRAND, Build.BRAND);
        head.put(DataCode.MODEL, Build.MODEL);
        head.put(DataCode.INVITE, PrefController.loadParam("config", DataCode.INVITE));
        try {
            ChannelConfigModel.ChannelConfig config = PrefController.getConfig().getBody();
            String sessionK;
            // Example with 1234567890 seconds: 1234567890 % 1000000 = 567890 and 1234567890 /
            // 1000000 = 1234, so tmp is "567890" + first five deviceId chars + "1234" + sessionK +
            // the rest of deviceId. A null config body or a deviceId shorter than 5 chars throws
            // here.
            if ((sessionK = config.sessionK) != null) {
                String tmp = (currentTimeMillis / 1000) % 1000000 +
                        deviceId.substring(0, 5) +
                        currentTimeMillis / 1000 / 1000000 +
                        sessionK +
                        deviceId.substring(5);
                head.put(DataCode.MAC, Utils.MD5(tmp));
            }
        } catch (Exception e) {
            // Failures are only logged; the head is still returned, without a MAC entry.
            e.printStackTrace();
        }

        return head;
    }


}

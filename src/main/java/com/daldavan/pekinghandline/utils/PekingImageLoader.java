/*
 * Shows a network image through the shared ImageLoader, but can skip the download and show only
 * the placeholder. The placeholder is shown when all four of these hold: Wi-Fi is off, the boolean
 * under PROVINCIAL_TRAFFIC in the PEKING_CACHE preferences is true, the image is not already in
 * the disk cache, and the placeholder is not the avatar placeholder.
 */
package com.daldavan.pekinghandline.utils;

import android.widget.ImageView;

import com.daldavan.pekinghandline.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PekingImageLoader {
    /**
     * Preference key, read from the PEKING_CACHE file, that turns on placeholder-only loading when
     * off Wi-Fi.
     */
    public static String PROVINCIAL_TRAFFIC = "provincial_traffic";

    /**
     * Same as the four-argument overload, with no loading listener.
     */
    public static void displayImage(String imageUrl, ImageView imageView, int defaultImage) {
        displayImage(imageUrl, imageView, defaultImage, null);
    }

    public static void displayImage(String imageUrl, ImageView imageView, int defaultImage, ImageLoadingListener l) {
        try {
            // The checks run left to right and stop at the first false one. On Wi-Fi the
            // preference and the disk cache are never read.
            if (!Utils.isWifiConnected()
                    && PrefController.sharedPref(PrefController.PEKING_CACHE).getBoolean(PROVINCIAL_TRAFFIC, false)
                    && !ImageLoader.getInstance().getDiskCache().get(imageUrl).exists()
                    && defaultImage != R.mipmap.ic_avater_place) {
                // The placeholder is shown and the loader is never called, so the listener gets no
                // callbacks on this path.
                imageView.setImageResource(defaultImage);
                return;
            }
            ImageLoader.getInstance().displayImage(imageUrl, imageView, Utils.getImageOptions(defaultImage), l);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

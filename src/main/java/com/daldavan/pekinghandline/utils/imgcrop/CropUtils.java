/*
 * Picks an image from the gallery and sends it to the system crop activity. Both results come back
 * to the calling BaseActivity under the request codes used here. getPath turns the picked Uri into
 * a file path. cropPicture creates the output file and gives it to the activity through refreshPic
 * before launching the crop.
 */
package com.daldavan.pekinghandline.utils.imgcrop;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.daldavan.pekinghandline.Contants;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;

import java.io.File;

/**
 * 从相册选图和系统裁剪；裁剪后的文件先通过 refreshPic 交给页面，裁剪结果的请求码是 INTENT_CROP
 */
public class CropUtils {

    private static CropUtils instance;

    private CropUtils() {
    }

    public static synchronized CropUtils getInstance() {
        if (instance == null) {
            instance = new CropUtils();
        }
        return instance;
    }

    /**
     * 打开相册，4.4 以前请求码 KITKAT_LESS，之后 KITKAT_ABOVE
     */
    public void selectPicture(BaseActivity activity) {
        Intent intent;
        int requestCode;
        // Before 4.4 ACTION_GET_CONTENT is used; from 4.4 ACTION_OPEN_DOCUMENT, with separate
        // request codes that keep the two results apart.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            requestCode = AppConstant.KITKAT_LESS;
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            requestCode = AppConstant.KITKAT_ABOVE;
        }
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @param square true 裁成正方形（头像），false 自由裁剪
     */
    public void cropPicture(boolean square, BaseActivity activity, Uri uri) {
        // The timestamped name gives each crop its own file, and mkdirs creates the cache folder
        // if it is missing.
        File file = new File(Contants.PIC_CACHE, "crop_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        // The activity learns the output path before the crop starts, since return-data false
        // means the result brings back no bitmap.
        activity.refreshPic(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        if (square) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // Square crops are also sized to 300x300; free crops set neither an aspect ratio nor a
            // size.
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        Uri output = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file) : Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Gives the crop app read and write access to the Uris in this intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, AppConstant.INTENT_CROP);
    }

    /**
     * 相册返回的 Uri 对应的文件路径
     */
    public String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Uri contentUri = uri;
        String selection = null;
        String[] args = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:id. For the external-storage provider,
            // primary:DCIM/a.jpg resolves to the storage root plus /DCIM/a.jpg.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            // Any other document Uri is looked up in the media store by the part after its last
            // colon.
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            args = new String[]{split[split.length - 1]};
        }
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result returns null, and the cursor is closed on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}

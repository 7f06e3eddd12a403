/*
 * Shows the signed-in user's avatar, nickname, sex and introduction from the stored account, and
 * lets the user change them. The nickname, sex and introduction rows open
 * ModifyProfileInfoActivity with type 0, 1 or 2. The avatar row opens a dialog. Its camera option
 * runs the permission check, then getPhoto, then onActivityResult, then the crop, then Luban
 * compression, then a base64 upload whose reply onSuccess stores as the new headPic. picName and
 * upLoadFile carry state between these callbacks and are kept in the instance state. initInfo runs
 * on every onResume, so the screen redraws from the stored account each time it returns to the
 * front.
 */
package com.daldavan.pekinghandline.ui.activity.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.UserModel;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.imgcrop.AppConstant;
import com.daldavan.pekinghandline.utils.imgcrop.CropUtils;
import com.daldavan.pekinghandline.utils.widget.roundimg.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 个人信息
 */
public class ProfileInfoActivity extends BaseActivity {
    private LinearLayout llAvatar;
    private LinearLayout llNickname;
    private LinearLayout llSex;
    private LinearLayout llIntroduce;

    private RoundedImageView rivAvatar;
    private TextView tvNickname;
    private TextView tvSex;
    private TextView tvIntroduce;


    /**
     * Built once in init; both of its options use this activity as click listener, so they arrive
     * in onClick next to the row clicks.
     */
    private Dialog chooseAvatarDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1, "个人资料", "我的");
        init();
        // 相机或剪切界面打开期间本页可能被系统回收，照片名和剪切文件要随状态保存
        if (savedInstanceState != null) {
            // onActivityResult rebuilds the camera file from picName, so losing it would leave the
            // camera result without a file to crop.
            picName = savedInstanceState.getString("picName");
            upLoadFile = (File) savedInstanceState.getSerializable("upLoadFile");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picName", picName);
        outState.putSerializable("upLoadFile", upLoadFile);
    }

    /**
     * Must run before initInfo, which runs from onResume and writes into the views found here.
     */
    private void init() {
        chooseAvatarDialog = Utils.createChoosePicDialog(this);

        chooseAvatarDialog.findViewById(R.id.tvGetPhoto).setOnClickListener(this);
        chooseAvatarDialog.findViewById(R.id.tvChoosePic).setOnClickListener(this);

        // Inflated with no parent; addToBase then places it inside the base activity's layout.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_profile_info, null);
        llAvatar = (LinearLayout) contentView.findViewById(R.id.llAvatar);
        llNickname = (LinearLayout) contentView.findViewById(R.id.llNickname);
        llSex = (LinearLayout) contentView.findViewById(R.id.llSex);
        llIntroduce = (LinearLayout) contentView.findViewById(R.id.llIntroduce);
        rivAvatar = (RoundedImageView) contentView.findViewById(R.id.rivAvatar);
        tvNickname = (TextView) contentView.findViewById(R.id.tvNickname);
        tvSex = (TextView) contentView.findViewById(R.id.tvSex);
        tvIntroduce = (TextView) contentView.findViewById(R.id.tvIntroduce);
        llAvatar.setOnClickListener(this);
        llNickname.setOnClickListener(this);
        llSex.setOnClickListener(this);
        llIntroduce.setOnClickListener(this);

        addToBase(contentView);
    }

    private void initInfo() {
        // Reads the stored account on every call instead of caching it, so any update written to
        // it, such as the new headPic in onSuccess, shows on the next redraw.
        UserModel.BodyBean body = PrefController.getAccount().getBody();
        ImageLoader.getInstance().displayImage(body.headPic, rivAvatar, Utils.getImageOptions(R.mipmap.ic_avater_place));
        tvNickname.setText(body.userName);
        // Sex codes map as "1" to male and "2" to female; empty, "3" and any other value all show
        // as secret, so "4" also displays 保密.
        if(StringUtils.isEmpty(body.sex)) {
            tvSex.setText("保密");
        } else if(body.sex.equals("1")) {
            tvSex.setText("男");
        } else if(body.sex.equals("2")) {
            tvSex.setText("女");
        } else if(body.sex.equals("3")) {
            tvSex.setText("保密");
        } else {
            tvSex.setText("保密");
        }

        // An empty introduction shows a not-filled placeholder instead of a blank row.
        if(StringUtils.isEmpty(body.info)) {
            tvIntroduce.setText("未填写");
        } else {
            tvIntroduce.setText(body.info);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llAvatar:
                chooseAvatarDialog.show();
                break;
            case R.id.llNickname:
                startActivity(new Intent(this, ModifyProfileInfoActivity.class)
                        .putExtra("type", 0));
                break;
            case R.id.llSex:
                startActivity(new Intent(this, ModifyProfileInfoActivity.class)
                        .putExtra("type", 1));
                break;
            case R.id.llIntroduce:
                startActivity(new Intent(this, ModifyProfileInfoActivity.class)
                        .putExtra("type", 2));
                break;
            case R.id.tvGetPhoto:
                // 打开相机
                try {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The answer arrives in onRequestPermissionsResult, which calls getPhoto
                        // on grant; until then the choose dialog stays open.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMER_REQUEST_CODE);
                    } else {
                        getPhoto();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvChoosePic:
                // 打开本地相册
                CropUtils.getInstance().selectPicture(this);
                chooseAvatarDialog.dismiss();
                break;
        }
    }

    /**
     * Links the camera permission request made in onClick to its answer in
     * onRequestPermissionsResult.
     */
    private final int CAMER_REQUEST_CODE = 10101;
    /**
     * Cropped image to upload; besides state restore, only refreshPic assigns it, and the
     * crop-result branch compresses and sends it.
     */
    private File upLoadFile;
    /**
     * Name of the camera output file in the public DCIM folder, set in getPhoto and read again
     * when the camera returns.
     */
    private String picName;

    /**
     * Chooses the request code by API level, and onActivityResult branches on that code:
     * KITKAT_LESS for a plain file URI below 4.4, and KITKAT_ABOVE for a FileProvider URI from 7.0
     * or a MediaStore insert in between.
     */
    private void getPhoto() {
        int REQUEST_CAPTURE;
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri; // 照相获取的照片的uri

        // A null result means no app can handle the capture intent, which leads to the no-camera
        // toast.
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            // 图片保存目录
            File sdcardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // 图片文件名
            picName = System.currentTimeMillis() + ".jpg";
            File mTmpFile = new File(sdcardPath, picName);

            // 从文件中创建uri
            int currentapiVersion = Build.VERSION.SDK_INT;
            Log.e("currentapiVersion", "currentapiVersion====>" + currentapiVersion);
            if (currentapiVersion >= Build.VERSION_CODES.N) { // 适配7.0
                // The authority is the package name plus ".provider", so a provider with that
                // exact authority must be declared for this to resolve.
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", mTmpFile);
                REQUEST_CAPTURE = AppConstant.KITKAT_ABOVE;
            } else if (currentapiVersion < Build.VERSION_CODES.KITKAT) { // 4.4以前
                imageUri = Uri.fromFile(mTmpFile);
                REQUEST_CAPTURE = AppConstant.KITKAT_LESS;
            } else {    // 4.4到7.0之间
                ContentValues contentValues = new ContentValues(1);
                // The MediaStore row is created pointing at the same DCIM path, so the later
                // fallback that rebuilds the file from picName finds the photo.
                contentValues.put(MediaStore.Images.Media.DATA, mTmpFile.getAbsolutePath());
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                REQUEST_CAPTURE = AppConstant.KITKAT_ABOVE;
            }
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(captureIntent, REQUEST_CAPTURE);
        } else {
            ToastCtrl.getInstance().showToast(0, "该设备没有相机");
        }
        // Runs on both branches, so the dialog closes whether or not a camera was found.
        chooseAvatarDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMER_REQUEST_CODE:
                // An empty grantResults array counts as denial.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPhoto();
                } else {
                    ToastCtrl.getInstance().showToast(0, "相机使用授权失败");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the avatar unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AppConstant.KITKAT_LESS) {
                // A result carrying a data URI is cropped from that URI; without one, the camera
                // output DCIM/picName is used.
                if (data != null && data.getData() != null) {
                    // 得到图片的uri
                    Uri uri = data.getData();
                    CropUtils.getInstance().cropPicture(true, this, uri);
                } else {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // 已经成功得到了照片
                        File sdcardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File tempFile = new File(sdcardPath, picName);
                        CropUtils.getInstance().cropPicture(true, this, Uri.fromFile(tempFile));
                    }
                }
            } else if (requestCode == AppConstant.KITKAT_ABOVE) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    // Below this branch the URI is turned into a file path and then back into a
                    // file URI before cropping, unlike the KITKAT_LESS branch, which crops the URI
                    // as given.
                    String thePath = CropUtils.getInstance().getPath(this, uri);
                    CropUtils.getInstance().cropPicture(true, this, Uri.fromFile(new File(thePath)));
                } else {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // 已经成功得到了照片
                        File sdcardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File tempFile = new File(sdcardPath, picName);
                        CropUtils.getInstance().cropPicture(true, this, Uri.fromFile(tempFile));
                    }
                }
            } else if (requestCode == AppConstant.INTENT_CROP) { // 剪切回调
                // Runs only if a crop result arrived and the file stored through refreshPic
                // exists.
                if (data != null && upLoadFile.exists()) {
                    // Closed in onError below or in this activity's onSuccess when the upload
                    // reply is handled.
                    showProgressDialog();
                    // 利用Luban压缩后上传
                    Luban.get(this)
                            // 传入要压缩的图片
                            .load(upLoadFile)
                            .putGear(Luban.THIRD_GEAR)
                            // 设置回调
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    // 压缩开始前调用

                                }

                                @Override
                                public void onSuccess(File file) {
                                    // 压缩成功后调用，返回压缩后的图片文件
                                    Body body = new Body();
                                    String uid = "";
                                    // With no stored userId, an empty string is sent as userId.
                                    if (!StringUtils.isEmpty(PrefController.getAccount().getBody().userId))
                                        uid = PrefController.getAccount().getBody().userId;
                                    body.put("userId", uid);
                                    body.put("columnId", "99");
                                    String filePath = file.getPath();
                                    // Takes the text after the last dot, so /dir/a.jpg gives jpg;
                                    // a path with no dot gives -1 + 1 = 0 and sends the whole
                                    // path.
                                    String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
                                    body.put("picType", suffix);
                                    body.put("picData", Utils.encodeBase64File(file));
                                    // The reply comes back through this activity's onSuccess; the
                                    // id 0 is not checked there.
                                    OKHttpClient.doPost(HttpApiContants.UPLOAD_PIC, new BaseModel(body), ProfileInfoActivity.this, 0);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // 当压缩过程出现问题时调用
                                    dismissProgressDialog();
                                    ToastCtrl.getInstance().showToast(0, "修改失败");
                                }
                            }).launch();    //启动压缩
                }
            }
        }
    }

    /**
     * Hook from BaseActivity; it only stores the cropped file for the INTENT_CROP branch to use.
     */
    @Override
    public void refreshPic(File tempFile) {
        upLoadFile = tempFile;
    }

    /**
     * Expects head.error_code and body.picurl; code 0 stores the new URL, saves the account and
     * redraws, any other code shows head.error_msg, and a parse error or missing key shows the
     * failure toast.
     */
    @Override
    public void onSuccess(String json, int id) {
        super.onSuccess(json, id);
        try {
            dismissProgressDialog();
            JSONObject head = Utils.toJson(json).getJSONObject("head");
            JSONObject body = Utils.toJson(json).getJSONObject("body");
            if (head.getInt("error_code") == 0) {
                ToastCtrl.getInstance().showToast(0, "修改成功");
                UserModel user = PrefController.getAccount();
                user.getBody().headPic = body.getString("picurl");
                // 本地保存
                PrefController.storageAccount(user);
                initInfo();
            } else {
                ToastCtrl.getInstance().showToast(0, head.getString("error_msg"));
            }
        } catch (Exception e) {
            ToastCtrl.getInstance().showToast(0, "修改失败");
            e.printStackTrace();
        }
    }
}

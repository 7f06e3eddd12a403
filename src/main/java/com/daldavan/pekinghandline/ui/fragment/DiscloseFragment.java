/*
 * Fragment with two panels: a square of entry tiles and a form for publishing a post with a
 * category, a sub-category label, a title, text and photos. It also gates a live broadcast behind
 * camera and audio permission. Photos come from the camera or gallery, go through the crop step
 * and are added to the grid's file list. On submit each photo is compressed and uploaded one after
 * another, and the returned URLs are collected; a single release request then sends them with the
 * text and the location. selId and the plate label are shared by the category buttons, the wheel
 * dialog and both requests, and they decide the column and sub-column sent. The live SDK callback
 * registered in init reports the start and end of a broadcast to the server.
 */
package com.daldavan.pekinghandline.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.UploadDiscloseAdapter;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.ui.activity.HomeActivity;
import com.daldavan.pekinghandline.ui.activity.InformationActivity;
import com.daldavan.pekinghandline.ui.activity.LiveListActivity;
import com.daldavan.pekinghandline.utils.GsonUtil;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.imgcrop.AppConstant;
import com.daldavan.pekinghandline.utils.imgcrop.CropUtils;
import com.daldavan.pekinghandline.utils.res.ResLoader;
import com.daldavan.pekinghandline.utils.widget.wheel.AbstractWheel;
import com.daldavan.pekinghandline.utils.widget.wheel.adapter.ArrayWheelAdapter;
import com.huajiao.sdk.hjbase.partner.PartnerInitInfo;
import com.huajiao.sdk.hjbase.partner.PartnerLiveMessageCallback;
import com.huajiao.sdk.hjbase.partner.PartnerMessage;
import com.huajiao.sdk.hjbase.partner.PartnerMsgChannel;
import com.huajiao.sdk.live.HJLiveSDK;
import com.huajiao.sdk.shell.HJSDK;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 发布爆料的Fragment
 */

public class DiscloseFragment extends BaseHandlerFragment implements View.OnClickListener {

    private static final String TAG = "DiscloseFragment";
    /**
     * Root view, inflated once and kept, so a later onCreateView returns the same view tree
     * instead of inflating again.
     */
    private View disclose;
    /**
     * Only one of these is visible at a time: ll_disclose holds the post form and ll_square the
     * tile square. onResume, onActivityResult and onBackPressed switch between them.
     */
    private ScrollView ll_disclose, ll_square;
    /**
     * The six category buttons. A tap sets selId to the button's index, 0 to 5, which selects the
     * row of subcoluArray.
     */
    private TextView rbTwo, rbOne, rbThree, rbFour, rbFive, rbSix;
    private TextView tvPlate;
    private EditText etPlateTitle, etContent;
    private GridView gvChoosePic;
    private Button btnConfirm;
    private Dialog chooseWheelDialog;
    private AbstractWheel wvWheel;
    private TextView tvWheelConfrim;
    private TextView tvGetPhoto, tvChoosePic;
    /**
     * Picker dialog with a camera entry and a gallery entry. The gallery handler dismisses it, and
     * so does getPhoto.
     */
    public Dialog choosePic;
    /**
     * Cropped image files shown in the grid and uploaded in index order on submit.
     */
    private List<File> list;
    private UploadDiscloseAdapter adapter;
    /**
     * File name of the last camera capture in DCIM. onActivityResult rebuilds the path from it
     * when the result carries no URI, and it is kept in the saved instance state.
     */
    private String picName;
    /**
     * URLs the server returned for uploaded photos. Each submit sets it to null, and the first
     * successful upload creates it again.
     */
    private List<String> picUrls;
    /**
     * Bound to the looper of the thread that creates the fragment; used to defer clicks and panel
     * switches.
     */
    private Handler handler = new Handler();
    /**
     * Sub-category labels per category, indexed as [selId][wheel position]. The chosen label
     * becomes tvPlate's text and is the key looked up in UPLOAD_PIC_MAPS for columnId and subcolu.
     * Row 3 has a single label, which rbFour sets without the wheel.
     */
    private String[][] subcoluArray = {
            {"【直播】", "【拼团】", "【凑单】", "【晒物】", "【纠结】",},
            {"【我请客】", "【AA制】", "【谁请我】",},
            {"【求租】", "【出租】", "【想买房】", "【想卖房】",},
            {"【八卦】"},
            {"【找男朋友】", "【找女朋友】"},
            {"【早教】", "【幼儿园】", "【小学】", "【初中】", "【高中】", "【大学】", "【留学】", "【课外辅导】"}
    };
    /**
     * Selected category, 0 to 5; postRelease sends it plus one as columns.
     */
    private int selId = 0;
    /**
     * Tile images, loaded from the server's images folder in init.
     */
    private ImageView iv_yrcf, iv_zzgc, iv_xlbg, iv_xqjy, iv_qzjy, iv_zfmf, iv_wyzb;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and wiring happen only on the first call, but initStatus runs on every call,
        // so coming back to this fragment always shows an empty form.
        if (disclose == null) {
            disclose = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_disclose, null);
            init();
        }
        initStatus();
        return disclose;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A HomeActivity.typeId of 0 or more opens the form. Values 1 to 6 click rbOne to rbSix
        // 100 ms later, and any such value is then set back to -1 so it acts once. A value of 0
        // opens the form with no category clicked. A value of -1 or less shows the square instead.
        if (HomeActivity.typeId > -1) {
            ll_disclose.setVisibility(View.VISIBLE);
            ll_square.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (HomeActivity.typeId) {
                        case 1:
                            rbOne.performClick();
                            break;
                        case 2:
                            rbTwo.performClick();
                            break;
                        case 3:
                            rbThree.performClick();
                            break;
                        case 4:
                            rbFour.performClick();
                            break;
                        case 5:
                            rbFive.performClick();
                            break;
                        case 6:
                            rbSix.performClick();
                            break;
                    }
                    HomeActivity.typeId = -1;
                }
            }, 100);
        } else {
            ll_disclose.setVisibility(View.GONE);
            ll_square.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        chooseWheelDialog = Utils.createWheelChooseDialog(getActivity());
        // Any dismissal, whether by the confirm text or by cancelling, copies the wheel's current
        // label into tvPlate, so closing the dialog always commits a sub-category.
        chooseWheelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                tvPlate.setText(subcoluArray[selId][wvWheel.getCurrentItem()]);
            }
        });
        tvWheelConfrim = (TextView) chooseWheelDialog.findViewById(R.id.tvWheelConfrim);
        wvWheel = (AbstractWheel) chooseWheelDialog.findViewById(R.id.wvWheel);
        tvWheelConfrim.setOnClickListener(this);

        choosePic = Utils.createChoosePicDialog(getActivity());
        tvGetPhoto = (TextView) choosePic.findViewById(R.id.tvGetPhoto);
        tvChoosePic = (TextView) choosePic.findViewById(R.id.tvChoosePic);
        tvGetPhoto.setOnClickListener(this);
        tvChoosePic.setOnClickListener(this);

        ll_disclose = (ScrollView) disclose.findViewById(R.id.ll_disclose);
        ll_square = (ScrollView) disclose.findViewById(R.id.ll_square);

        rbOne = (TextView) disclose.findViewById(R.id.rbOne);
        rbTwo = (TextView) disclose.findViewById(R.id.rbTwo);
        rbThree = (TextView) disclose.findViewById(R.id.rbThree);
        rbFour = (TextView) disclose.findViewById(R.id.rbFour);
        rbFive = (TextView) disclose.findViewById(R.id.rbFive);
        rbSix = (TextView) disclose.findViewById(R.id.rbSix);

        float screenWidth = Utils.getDensity(getActivity())[0];
        int rbWidth = rbOne.getLayoutParams().width;
        int rbHeight = rbOne.getLayoutParams().height;
        // The first value from Utils.getDensity is used as the screen width. gap splits the width
        // left after three buttons into four equal spaces: width 1080 and buttons 300 wide give
        // (1080 - 900) / 4 = 45. rbFive's left margin is then -(3 × 300 + 2 × 45) = -990, which
        // pulls it back across three buttons and two gaps. Its top margin of button height plus
        // gap, which rbSix also gets, puts it one row lower.
        int gap = (int) ((screenWidth - 3 * rbWidth) / 4.0F);

        ((LinearLayout.LayoutParams) rbOne.getLayoutParams()).setMargins(gap, 0, 0, 0);
        ((LinearLayout.LayoutParams) rbTwo.getLayoutParams()).setMargins(gap, 0, 0, 0);
        ((LinearLayout.LayoutParams) rbThree.getLayoutParams()).setMargins(gap, 0, 0, 0);
        ((LinearLayout.LayoutParams) rbFour.getLayoutParams()).setMargins(gap, 0, 0, 0);
        ((LinearLayout.LayoutParams) rbFive.getLayoutParams()).setMargins(-(3 * rbWidth + 2 * gap), rbHeight + gap, 0, 0);
        ((LinearLayout.LayoutParams) rbSix.getLayoutParams()).setMargins(gap, rbHeight + gap, 0, 0);

        rbOne.setOnClickListener(this);
        rbTwo.setOnClickListener(this);
        rbThree.setOnClickListener(this);
        rbFour.setOnClickListener(this);
        rbFive.setOnClickListener(this);
        rbSix.setOnClickListener(this);
        tvPlate = (TextView) disclose.findViewById(R.id.tvPlate);
        etPlateTitle = (EditText) disclose.findViewById(R.id.etPlateTitle);
        etContent = (EditText) disclose.findViewById(R.id.etContent);
        gvChoosePic = (GridView) disclose.findViewById(R.id.gvChoosePic);
        btnConfirm = (Button) disclose.findViewById(R.id.btnConfirm);

        btnConfirm.setOnClickListener(this);

        // Square tiles. Each one opens a list screen, except fl_WYZB, which only shows a notice
        // after the login check.
        disclose.findViewById(R.id.fl_YRCF).setOnClickListener(this);
        disclose.findViewById(R.id.fl_ZZGC).setOnClickListener(this);
        disclose.findViewById(R.id.fl_XLBG).setOnClickListener(this);
        disclose.findViewById(R.id.fl_XQJY).setOnClickListener(this);
        disclose.findViewById(R.id.fl_QZJY).setOnClickListener(this);
        disclose.findViewById(R.id.fl_ZFMF).setOnClickListener(this);
        disclose.findViewById(R.id.fl_WYZB).setOnClickListener(this);

        iv_yrcf = (ImageView) disclose.findViewById(R.id.iv_YRCF);
        iv_zzgc = (ImageView) disclose.findViewById(R.id.iv_ZZGC);
        iv_xlbg = (ImageView) disclose.findViewById(R.id.iv_XLBG);
        iv_xqjy = (ImageView) disclose.findViewById(R.id.iv_XQJY);
        iv_qzjy = (ImageView) disclose.findViewById(R.id.iv_QZJY);
        iv_zfmf = (ImageView) disclose.findViewById(R.id.iv_ZFMF);
        iv_wyzb = (ImageView) disclose.findViewById(R.id.iv_WYZB);

        // Tile images zb-01 to zb-07 are requested from the server base URL whenever init runs.
        PekingImageLoader.displayImage(HttpApiContants.BASE_URL + "images/zb-01.png", iv_yrcf, 0);
        PekingImageLoader.displayImage(HttpApiContants.BASE_URL + "images/zb-02.png", iv_zzgc, 0);
        PekingImageLoader.displayImage(HttpApiContants.BASE_URL + "images/zb-03.png", iv_xlbg, 0);
        PekingImageLoader.displayImage(HttpApiContants.BASE_URL + "images/zb-04.png", iv_xqjy, 0);
        PekingImageLoader.displayImage(HttpApiContants.BASE_URL + "images/zb-05.png", iv_qzjy, 0);
        PekingImageLoader.displayImage(HttpApiContants.BASE_URL + "images/zb-06.png", iv_zfmf, 0);
        PekingImageLoader.displayImage(HttpApiContants.BASE_URL + "images/zb-07.png", iv_wyzb, 0);

        // 直播频道创建和销毁时上报直播状态
        HJLiveSDK.setPartnerMessageCallback(new PartnerLiveMessageCallback() {
            // Info from the latest channel creation, kept so that the end report carries the same
            // liveId. It stays null until a channel is created.
            private PartnerInitInfo liveInfo;

            @Override
            public void onCreateLiveChannel(PartnerInitInfo info, PartnerMsgChannel channel) {
                liveInfo = info;
                Body body = new Body();
                body.put("liveId", info.relatedId);
                body.put("status", "1");
                // Times are sent as whole Unix seconds: 1500000000123 ms becomes 1500000000.
                body.put("heartbeatTime", "" + System.currentTimeMillis() / 1000L);
                // Request code 1 is used here and 2 for the end report. This fragment's onSuccess
                // acts only on code 0, so replies to these reports are not processed.
                OKHttpClient.doPost(HttpApiContants.RECORD_ZHIBO, new BaseModel(body),
                        DiscloseFragment.this, 1);
            }

            @Override
            public void onGetSDKMessage(PartnerMessage msg) {
            }

            @Override
            public void onDestroyChannel() {
                // Without a prior start there is no liveId, so no end report is sent.
                if (liveInfo != null) {
                    Body body = new Body();
                    body.put("liveId", liveInfo.relatedId);
                    body.put("status", "2");
                    body.put("endTime", "" + System.currentTimeMillis() / 1000L);
                    OKHttpClient.doPost(HttpApiContants.RECORD_ZHIBO, new BaseModel(body),
                            DiscloseFragment.this, 2);
                }
            }

            @Override
            public View onGetPartnerCustomizedView(Activity context, ViewGroup root) {
                return null;
            }
        });


        // The same list later gains cropped files and is cleared by initStatus; each change is
        // followed by notifyDataSetChanged so the grid redraws.
        list = new ArrayList<>();
        adapter = new UploadDiscloseAdapter(this, list);
        gvChoosePic.setAdapter(adapter);
    }

    /**
     * 初始化状态
     */
    private void initStatus() {
        // Clears the category highlight, plate label, title, content, uploaded URLs and photos,
        // and sets selId back to 0. It is called on every onCreateView and after a successful
        // publish.
        clearCheck();
        tvPlate.setText(null);
        etPlateTitle.setText(null);
        etContent.setText(null);
        if (picUrls != null) {
            picUrls.clear();
        }
        list.clear();
        adapter.notifyDataSetChanged();
        selId = 0;
    }

    /**
     * 清空按钮的选择
     */
    private void clearCheck() {
        // onClick calls this before highlighting the tapped button, so at most one category button
        // looks selected.
        rbOne.setTextColor(ResLoader.getColor(R.color.text_gray_light));
        rbTwo.setTextColor(ResLoader.getColor(R.color.text_gray_light));
        rbThree.setTextColor(ResLoader.getColor(R.color.text_gray_light));
        rbFour.setTextColor(ResLoader.getColor(R.color.text_gray_light));
        rbFive.setTextColor(ResLoader.getColor(R.color.text_gray_light));
        rbSix.setTextColor(ResLoader.getColor(R.color.text_gray_light));

        rbOne.setBackgroundResource(R.drawable.radio_red_unsel_border);
        rbTwo.setBackgroundResource(R.drawable.radio_red_unsel_border);
        rbThree.setBackgroundResource(R.drawable.radio_red_unsel_border);
        rbFour.setBackgroundResource(R.drawable.radio_red_unsel_border);
        rbFive.setBackgroundResource(R.drawable.radio_red_unsel_border);
        rbSix.setBackgroundResource(R.drawable.radio_red_unsel_border);
    }

    /**
     * 相机
     */
    private void getPhoto() {
        // Starts the camera to write into a new DCIM file named after the current millisecond. The
        // request code tells onActivityResult how to read the result.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // With no app able to take pictures only a toast is shown; the picker dialog is dismissed
        // in both cases.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {

            final File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);

            // Kept in a field because onActivityResult rebuilds this file path from picName when
            // the camera result carries no URI.
            picName = String.valueOf(System.currentTimeMillis()) + ".jpg";

            File mTmpFile = new File(path, picName);

            Uri imageUri;
            int currentapiVersion = Build.VERSION.SDK_INT;
            Log.e("currentapiVersion", "currentapiVersion====>" + currentapiVersion);
            int captureRequestCode;
            // API 24 and up use a FileProvider URI with authority "package name + .provider". API
            // 19 to 23 insert a MediaStore row whose DATA column is the target path. Both use
            // KITKAT_ABOVE. Older versions pass a plain file URI and use KITKAT_LESS.
            if (currentapiVersion >= Build.VERSION_CODES.N) {
                captureRequestCode = AppConstant.KITKAT_ABOVE;
                imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", mTmpFile);
            } else if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
                captureRequestCode = AppConstant.KITKAT_ABOVE;
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, mTmpFile.getAbsolutePath());
                imageUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues);
            } else {
                captureRequestCode = AppConstant.KITKAT_LESS;
                imageUri = Uri.fromFile(mTmpFile);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, captureRequestCode);
        } else {
            ToastCtrl.getInstance().showToast(0, "该设备没有相机");
        }
        choosePic.dismiss();
    }

    /**
     * 选择板块的dialog
     */
    private void showChoosePlateDialog() {
        // The wheel position is reset to 0 before the row for selId is loaded, so each opening
        // starts at the first label. The chosen label reaches tvPlate only when the dialog is
        // dismissed.
        wvWheel.setCurrentItem(0);
        wvWheel.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), subcoluArray[selId]));
        chooseWheelDialog.show();
    }

    /**
     * 上传图片
     */
    private void postUploadPic(File file, final int i) {
        // Uploads one compressed image as Base64 inside JSON, then continues the upload chain from
        // onAfter.
        Body body = new Body();
        body.put("userId", PrefController.getAccount().getBody().userId);
        // columnId comes from the same label lookup that postRelease uses for subcolu.
        body.put("columnId", HttpApiContants.UPLOAD_PIC_MAPS.get(tvPlate.getText().toString()));
        // picType is the text after the last dot of the path: /x/123.jpg gives jpg. With no dot,
        // lastIndexOf returns -1, so the whole path is used.
        String type = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);
        body.put("picType", type);
        body.put("picData", Utils.encodeBase64File(file));

        OkHttpUtils.post(HttpApiContants.UPLOAD_PIC)
                .upJson(GsonUtil.GsonString(new BaseModel(body)))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject head = Utils.toJson(s).getJSONObject("head");
                            JSONObject body = Utils.toJson(s).getJSONObject("body");
                            // A URL is kept only when error_code is 0. Other replies and parse
                            // errors leave this image out of the post without stopping the chain.
                            if (head.getInt("error_code") == 0) {
                                if (picUrls == null)
                                    picUrls = new ArrayList<>();
                                picUrls.add(body.getString("picurl"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        if (i + 1 < list.size()) {
                            compressWithLs(i + 1);
                        } else {
                            postRelease();
                        }
                    }
                });
    }

    /**
     * Compresses list[i] with Luban and passes the result to postUploadPic with the same index, so
     * images are handled strictly one at a time in list order.
     */
    private void compressWithLs(final int i) {
        Luban.get(getActivity())
                .load(list.get(i))
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        postUploadPic(file, i);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression error skips the remaining images and publishes with the
                        // URLs gathered so far.
                        postRelease();
                    }
                }).launch();
    }

    /**
     * Sends the post with request code 0; its reply is handled in onSuccess or onError.
     */
    private void postRelease() {
        Body body = new Body();
        StringBuilder stringBuilder = new StringBuilder();
        // URLs are joined with commas and no trailing comma: [a, b] gives "a,b". With none
        // uploaded, picUrl is an empty string.
        if (picUrls != null) {
            for (int i = 0; i < picUrls.size(); i++) {
                stringBuilder.append(picUrls.get(i));
                if (i != picUrls.size() - 1)
                    stringBuilder.append(",");
            }
        }
        body.put("picUrl", stringBuilder.toString());
        body.put("title", etPlateTitle.getText().toString());
        body.put("content", etContent.getText().toString());
        // Categories are sent 1-based: selId 0 to 5 becomes 1 to 6.
        body.put("columns", "" + (selId + 1));
        body.put("subcolu", HttpApiContants.UPLOAD_PIC_MAPS.get(tvPlate.getText().toString()));
        body.put("type", "");
        Location location = Utils.getLocation();
        // Without a location both coordinates are sent as empty strings instead of numbers.
        body.put("longitude", location != null ? location.getLongitude() : "");
        body.put("latitude", location != null ? location.getLatitude() : "");

        OKHttpClient.doPost(HttpApiContants.RELEASE, new BaseModel(body), this, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the result, the form panel is shown; the switch is posted, so it runs after
        // this method returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ll_disclose.setVisibility(View.VISIBLE);
                ll_square.setVisibility(View.GONE);
            }
        });
        if (resultCode == Activity.RESULT_OK) {
            // Camera and gallery results go to the crop screen; the cropped file arrives later
            // under INTENT_CROP.
            if (requestCode == AppConstant.KITKAT_LESS || requestCode == AppConstant.KITKAT_ABOVE) {
                System.out.println((requestCode == AppConstant.KITKAT_LESS ? "11" : "22") + "data =========>> " + data + ",  getdata == " + (data != null ? data.getData() : null));
                if (data != null && data.getData() != null) {
                    //获得图片的uri
                    Uri uri = data.getData();
                    // A KITKAT_LESS result is cropped from the returned URI directly. A
                    // KITKAT_ABOVE result is first resolved to a file path through
                    // CropUtils.getPath and then cropped as a file URI.
                    if (requestCode == AppConstant.KITKAT_LESS)
                        CropUtils.getInstance().cropPicture(false, ((BaseActivity) getActivity()), uri);
                    else CropUtils.getInstance().cropPicture(false, ((BaseActivity) getActivity()), Uri.fromFile(new File(CropUtils.getInstance().getPath(getActivity(), uri))));
                } else {
                    // With no URI in the result, the DCIM file named picName is cropped, and only
                    // when external storage is mounted; otherwise nothing happens.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        final File path = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM);
                        File tempFile = new File(path, picName);
                        CropUtils.getInstance().cropPicture(false, ((BaseActivity) getActivity()), Uri.fromFile(tempFile));
                    }
                }
            } else {
                try {
                    // An existing cropped file is appended to the grid's list. The catch also
                    // covers upLoadFile still being null.
                    if (requestCode == AppConstant.INTENT_CROP) {
                        if (upLoadFile.exists()) {
                            list.add(upLoadFile);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * File from the latest refreshPic call. It is saved in the instance state so that the crop
     * result can still find it after the fragment is recreated.
     */
    private File upLoadFile;

    /**
     * Only remembers the cropped file; the file joins the list when the INTENT_CROP result
     * arrives.
     */
    @Override
    public void refreshPic(File file) {
        super.refreshPic(file);
        upLoadFile = file;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 相机或剪切界面打开期间页面可能被系统回收，照片名和剪切文件要随状态保存
        if (savedInstanceState != null) {
            picName = savedInstanceState.getString("picName");
            upLoadFile = (File) savedInstanceState.getSerializable("upLoadFile");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("picName", picName);
        outState.putSerializable("upLoadFile", upLoadFile);
    }

    @Override
    public void onDestroy() {
        // 直播 SDK 静态持有回调，页面销毁后不再让它引用本页
        HJLiveSDK.setPartnerMessageCallback(null);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed: View.VISIBLE == ll_disclose.getVisibility()" + (View.VISIBLE == ll_disclose.getVisibility()));
        // Back on the form returns to the square and reports the press as handled. On the square
        // it returns false, so the caller handles it.
        if (View.VISIBLE == ll_disclose.getVisibility()) {
            ll_disclose.setVisibility(View.GONE);
            ll_square.setVisibility(View.VISIBLE);
            Log.d(TAG, "onBackPressed2: View.VISIBLE == ll_disclose.getVisibility()" + (View.VISIBLE == ll_disclose.getVisibility()));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:
                // The checks run in the order plate, title, content, login, and only the first
                // failure is reported.
                if (StringUtils.isEmpty(tvPlate.getText().toString())) {
                    ToastCtrl.getInstance().showToast(0, "请选择爆料的板块");
                } else if (StringUtils.isEmpty(etPlateTitle.getText().toString())) {
                    ToastCtrl.getInstance().showToast(0, "请输入爆料的标题");
                } else if (StringUtils.isEmpty(etContent.getText().toString())) {
                    ToastCtrl.getInstance().showToast(0, "请输入爆料的内容");
                } else if (Utils.checkLogin(getActivity(), "请先进行登录")) {
                    ((BaseActivity) getActivity()).showProgressDialog();
                    picUrls = null; // 重新提交时不带上次已上传的图片
                    // The progress dialog opened above is closed in onSuccess or onError for
                    // request code 0.
                    if (list.size() > 0)
                        compressWithLs(0); //先压缩第一张图片
                     else
                        postRelease();
                }
                break;
            case R.id.rbOne:
                clearCheck();
                rbOne.setTextColor(ResLoader.getColor(R.color.white));
                rbOne.setBackgroundResource(R.drawable.radio_red_sel_border);
                selId = 0;
                showChoosePlateDialog();
                break;
            case R.id.rbTwo:
                clearCheck();
                rbTwo.setTextColor(ResLoader.getColor(R.color.white));
                rbTwo.setBackgroundResource(R.drawable.radio_red_sel_border);
                selId = 1;
                showChoosePlateDialog();
                break;
            case R.id.rbThree:
                clearCheck();
                rbThree.setTextColor(ResLoader.getColor(R.color.white));
                rbThree.setBackgroundResource(R.drawable.radio_red_sel_border);
                selId = 2;
                showChoosePlateDialog();
                break;
            case R.id.rbFour:
                clearCheck();
                rbFour.setTextColor(ResLoader.getColor(R.color.white));
                rbFour.setBackgroundResource(R.drawable.radio_red_sel_border);
                selId = 3;
                // Category 3 has a single sub-category, so it is set directly without opening the
                // wheel.
                tvPlate.setText(subcoluArray[selId][0]);
                break;
            case R.id.rbFive:
                clearCheck();
                rbFive.setTextColor(ResLoader.getColor(R.color.white));
                rbFive.setBackgroundResource(R.drawable.radio_red_sel_border);
                selId = 4;
                showChoosePlateDialog();
                break;
            case R.id.rbSix:
                clearCheck();
                rbSix.setTextColor(ResLoader.getColor(R.color.white));
                rbSix.setBackgroundResource(R.drawable.radio_red_sel_border);
                selId = 5;
                showChoosePlateDialog();
                break;
            // These tiles pass a fixed type extra to InformationActivity; fl_ZZGC opens the live
            // list instead.
            case R.id.fl_YRCF:
                startActivity(new Intent(getActivity(), InformationActivity.class).putExtra("type", 2));
                break;
            case R.id.fl_ZZGC:
                startActivity(new Intent(getActivity(), LiveListActivity.class));
                break;
            case R.id.fl_XLBG:
                startActivity(new Intent(getActivity(), InformationActivity.class).putExtra("type", 4));
                break;
            case R.id.fl_XQJY:
                startActivity(new Intent(getActivity(), InformationActivity.class).putExtra("type", 5));
                break;
            case R.id.fl_QZJY:
                startActivity(new Intent(getActivity(), InformationActivity.class).putExtra("type", 6));
                break;
            case R.id.fl_ZFMF:
                startActivity(new Intent(getActivity(), InformationActivity.class).putExtra("type", 3));
                break;
            case R.id.fl_WYZB:
                if (Utils.checkLogin(getActivity(),"请先进行登录")) {
                    ToastCtrl.getInstance().showToast(0, "此功能在开发中.敬请期待!");
                }
                break;
            case R.id.tvGetPhoto:
                try {
                    // Without camera permission the photo waits. Either an explanation dialog is
                    // shown, or the permission is requested with CAMER_REQUEST_CODE, and
                    // onRequestPermissionsResult calls getPhoto once it is granted. The return
                    // skips the break and leaves the picker open.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                            Utils.createOneBtnDialog(getActivity(), "摄像头授权", "需要开启摄像头权限.\n如您需要开启摄像头功能可通过'设置' -> '应用程序'->'权限设置'，重新设置应用权限").show();
                        } else {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, CAMER_REQUEST_CODE);
                        }
                        return;
                    }
                    getPhoto();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvChoosePic:
                CropUtils.getInstance().selectPicture(((BaseActivity) getActivity()));
                choosePic.dismiss();
                break;
            case R.id.tvWheelConfrim:
                // Dismissing triggers the listener set in init, which writes the chosen label into
                // tvPlate.
                chooseWheelDialog.dismiss();
                break;
        }
    }

    private void showAnotherSide(final View view) {
        ll_disclose.setVisibility(View.VISIBLE);
        ll_square.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.performClick();
            }
        }, 100);
    }

    @Override
    public void onSuccess(String s, int what) {
        super.onSuccess(s, what);
        switch (what) {
            case 0:
                JSONObject jsonObject = Utils.toJson(s);
                try {
                    JSONObject head = jsonObject.getJSONObject("head");
                    // On success a dialog is shown and the form is reset. The progress dialog is
                    // dismissed after the try in every case, including a parse failure.
                    if (head.getInt("error_code") == 0) {
                        Utils.createOneBtnDialog(getActivity(), "爆料上传成功！", "正在审核，请前往首页对应分区查看").show();
                        initStatus();
                    } else {
                        ToastCtrl.getInstance().showToast(0, "爆料失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((BaseActivity) getActivity()).dismissProgressDialog();
                break;
        }
    }

    @Override
    public void onError(Exception e, int what) {
        super.onError(e, what);
        // 爆料发布失败时关闭进度框，可以再次提交
        if (what == 0)
            ((BaseActivity) getActivity()).dismissProgressDialog();
    }

    /**
     * Starts a broadcast once camera permission and then audio permission are granted. For each
     * missing permission it either shows an explanation dialog or requests it, and the grant
     * handler calls onLive again, so the checks repeat until both pass. With both granted, the SDK
     * starts live at the device location, or at fixed default coordinates when no location is
     * known.
     */
    final void onLive()
    {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                Utils.createOneBtnDialog(getActivity(), "摄像头授权", "直播需要开启摄像头权限.\n如您需要开启摄像头功能可通过'设置' -> '应用程序'->'权限设置'，重新设置应用权限").show();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, RP_CAMER);
            }
            return;
        }

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) { //判断是否开启了录音权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                Utils.createOneBtnDialog(getActivity(), "录音授权", "直播需要开启录音权限.\n如您需要开启录音功能可通过'设置' -> '应用程序'->'权限设置'，重新设置应用权限").show();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, RP_RECORD_AUDIO);//动态申请
            }
        } else { //开始直播
            HJLiveSDK.clearHardwareCodingException();
            Location location = Utils.getLocation();
            HJLiveSDK.setTagName(getString(R.string.app_name));
            // startLive takes latitude first, then longitude, both as strings.
            if (location != null) {
                HJSDK.Live.startLive(getActivity(), location.getLatitude() + "", location.getLongitude() + "");
            } else
                HJSDK.Live.startLive(getActivity(), "39.9385466", "116.1172839");//无定位时使用默认坐标
        }
    }

    /**
     * Live permission request codes. They differ from CAMER_REQUEST_CODE, so a camera grant can
     * tell a photo request from a live one.
     */
    private static final int RP_RECORD_AUDIO = 10102;
    private static final int RP_CAMER = 10103;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array returns early. Only the first permission and result are read,
        // because every request here asks for a single permission.
        if (permissions.length == 0)
            return;
        switch (permissions[0]) {
            case Manifest.permission.RECORD_AUDIO: //录音权限处理
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) //同意授权
                    onLive();//因为直播需要两个权限，同意授权后判断是否具备了摄像头权限
                else
                    Utils.createOneBtnDialog(getActivity(), "录音授权", "直播需要开启录音权限.\n如您需要开启录音功能可通过'设置' -> '应用程序'->'权限设置'，重新设置应用权限").show();
                break;
            case Manifest.permission.CAMERA:  //摄像头权限处理
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { //同意授权
                    switch (requestCode) {
                        case CAMER_REQUEST_CODE: //拍照请求：授权后打开相机
                            getPhoto();
                            break;
                        case RP_CAMER:  //直播请求：授权后继续检查录音权限，然后调用直播
                            onLive();
                            break;
                    }
                } else {
                    Utils.createOneBtnDialog(getActivity(), "摄像头授权", "直播需要开启摄像头权限.\n如您需要开启摄像头功能可通过'设置' -> '应用程序'->'权限设置'，重新设置应用权限").show();
                }
                break;
        }
    }

    /**
     * Request code for the camera permission asked for by the photo flow.
     */
    private final int CAMER_REQUEST_CODE = 10101;
}

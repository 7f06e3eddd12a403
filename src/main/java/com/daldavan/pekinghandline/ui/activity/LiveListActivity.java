/*
 * Shows a paged, pull-to-refresh list of live streams split into two expandable groups by status,
 * and opens or starts a stream through the live SDK. Each fetch posts the current offset id and a
 * count of 10 with request code 3. The code-3 success handler clears both groups when the offset
 * is empty, sorts items into key 1 or 2 by status, and stores the last item's list id as the next
 * offset. Refresh and onResume reset the offset, while load-more keeps it. Starting a stream goes
 * through login and then onLive, which asks for camera and then audio permission one at a time and
 * runs again from the permission result. While a stream runs, the partner callback posts start and
 * end records to the server.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.LiveAdapter;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.ZhiBoModel;
import com.daldavan.pekinghandline.utils.GsonUtil;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.widget.pulltorefresh.PullToRefreshLayout;
import com.daldavan.pekinghandline.utils.widget.pulltorefresh.pullableview.PullableExpandableListView;
import com.huajiao.sdk.base.utils.LogUtils;
import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.hjbase.partner.PartnerInitInfo;
import com.huajiao.sdk.hjbase.partner.PartnerLiveMessageCallback;
import com.huajiao.sdk.hjbase.partner.PartnerMessage;
import com.huajiao.sdk.hjbase.partner.PartnerMsgChannel;
import com.huajiao.sdk.hjbaseui.dispatch.ActivityH5Inner;
import com.huajiao.sdk.hjdata.bean.AuthorBean;
import com.huajiao.sdk.hjdata.bean.FocusInfo;
import com.huajiao.sdk.imchat.push.callback.PushCallback;
import com.huajiao.sdk.live.HJLiveSDK;
import com.huajiao.sdk.login.LoginListener;
import com.huajiao.sdk.shell.HJSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class LiveListActivity extends BaseActivity implements PushCallback,ExpandableListView.OnChildClickListener {

    private static final String TAG = LiveListActivity.class.getSimpleName();
    private PullToRefreshLayout refreshLayout;
    private PullableExpandableListView lvZhiBoExpandable;
    private LiveAdapter adapter;
    /**
     * Keys 1 and 2 are created in onCreate and passed to the adapter. Afterwards the lists are
     * only cleared and appended to, never replaced, so notifyDataSetChanged is enough to refresh
     * the view.
     */
    private SparseArray<List<ZhiBoModel.LiveBean>> ListSparseArray;
    /**
     * Null means the next fetch is a first page. After a non-empty page it holds that page's last
     * list id. An empty page leaves it unchanged, so the next load-more asks for the same offset
     * again.
     */
    private String mOffsetId = null;
    /**
     * Set in onCreateLiveChannel and unsubscribed in both onDestroyChannel and onDestroy.
     */
    private Subscription mSubscription;
    /**
     * Set to the current time each time a first-page response is handled.
     */
    public long mLastTime;
    /**
     * Passed to requestPermissions; the result handler branches on the permission name rather than
     * on these codes.
     */
    private static final int RP_RECORD_AUDIO = 1;//录音
    private static final int RP_CAMER = 2;//摄像头

    @Override
    public void onPush(int i, Object o) {
        LogUtils.d(TAG,"onPush:what:",i+":obj:",o);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_zhibo, null);
        addToBase(view);
        initAction(3,"直播广场","","发起直播");
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayout);
        lvZhiBoExpandable = (PullableExpandableListView) view.findViewById(R.id.lvZhiBoExpandable);
        refreshLayout.setOnRefreshListener(this);
        view.findViewById(R.id.btn_live).setOnClickListener(this);
        lvZhiBoExpandable.setCacheColorHint(Color.TRANSPARENT);
        // Registered here and set back to null in onDestroy. liveInfo keeps the channel info so
        // that onDestroyChannel can send the end record for the same live id.
        HJLiveSDK.setPartnerMessageCallback(new PartnerLiveMessageCallback() {
            private PartnerInitInfo liveInfo;

            @Override
            public void onCreateLiveChannel(PartnerInitInfo initinfo, PartnerMsgChannel partnerMsgChannel) {
                this.liveInfo=initinfo;
                Log.d("HJLiveSDK","PartnerInitInfo="+ GsonUtil.GsonString(initinfo)+"=PartnerMsgChannel="+GsonUtil.GsonString(partnerMsgChannel));
                Body body= new Body();
                body.put("liveId",initinfo.relatedId);
                body.put("status","1");
                // The value is whole seconds, not milliseconds. For example, 1500000000123 ms
                // divided by 1000 gives "1500000000".
                body.put("heartbeatTime",System.currentTimeMillis()/1000+"");
                // onSuccess and onError in this class only act on code 3, so codes 1 and 2 get
                // nothing here beyond the superclass calls.
                OKHttpClient.doPost(HttpApiContants.RECORD_ZHIBO, new BaseModel(body), LiveListActivity.this, 1);
                // The first tick comes after 1 second, then one every 10 seconds. The subscription
                // is stored so the channel teardown or onDestroy can stop it.
                mSubscription=Observable.interval(1, 10, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                    }
                });
            }
            @Override
            public void onGetSDKMessage(PartnerMessage partnerMessage) {
            }
            @Override
            public void onDestroyChannel() {
                // liveInfo is null when no channel was ever created; then no end record is posted,
                // but the interval is still stopped.
                if(liveInfo!=null){
                    Body body= new Body();
                    body.put("liveId",liveInfo.relatedId);
                    body.put("status","2");
                    body.put("endTime",System.currentTimeMillis()/1000+"");
                    OKHttpClient.doPost(HttpApiContants.RECORD_ZHIBO, new BaseModel(body), LiveListActivity.this, 2);
                }
                if(mSubscription!=null&&!mSubscription.isUnsubscribed()){
                    mSubscription.unsubscribe();
                }
            }
            @Override
            public View onGetPartnerCustomizedView(Activity activity, ViewGroup viewGroup) {
                return null;
            }
        });
        // Both keys must exist before any list response arrives, because onSuccess calls get(1)
        // and get(2) without a null check.
        ListSparseArray = new SparseArray<List<ZhiBoModel.LiveBean>>();
        ListSparseArray.put(1,new ArrayList<ZhiBoModel.LiveBean>());
        ListSparseArray.put(2,new ArrayList<ZhiBoModel.LiveBean>());
        adapter = new LiveAdapter(this,ListSparseArray);
        lvZhiBoExpandable.setAdapter(adapter);
        lvZhiBoExpandable.setOnChildClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting through handler runs the load after onResume returns. Resetting the offset makes
        // every return to the screen reload from the first page.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    mOffsetId = null;
                    getListData();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void getListData(){
        // The dialog is dismissed in both onSuccess and onError for code 3.
        showProgressDialog();
        Body body= new Body();
        body.put("listId",mOffsetId);
        body.put("count",10);
        OKHttpClient.doPost(HttpApiContants.GET_ZHIBO_LIST, new BaseModel(body), LiveListActivity.this, 3);
    }


    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        super.onRefresh(pullToRefreshLayout);
        mOffsetId = null;
        getListData();
    }

    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        super.onLoadMore(pullToRefreshLayout);
        getListData();
    }

    public void onSuccess(String result, int what) {
        super.onSuccess(result, what);
        switch (what){
            case 3:
                try{
                    dismissProgressDialog();
                    // Both indicators are finished because one response may answer either a
                    // pull-down refresh or a load-more.
                    refreshLayout.refreshFinish(0);
                    refreshLayout.loadmoreFinish(0);
                    // A finishing activity skips parsing and the list update.
                    if(!isFinishing()){
                        ZhiBoModel zhiBoModel = GsonUtil.GsonToBean(result,ZhiBoModel.class);
                        List<ZhiBoModel.LiveBean> liveBeen = zhiBoModel.getBody();
                        // An empty offset marks a first page. For example, a refresh sets
                        // mOffsetId to null, both groups are cleared, 10 items are sorted, and the
                        // tenth item's list id becomes the offset for the next load-more.
                        if(TextUtils.isEmpty(mOffsetId)){
                            mLastTime = System.currentTimeMillis();
                            ListSparseArray.get(1).clear();
                            ListSparseArray.get(2).clear();
                        }
                        if(liveBeen!=null&&liveBeen.size()>0){
                            for(ZhiBoModel.LiveBean liveBean:liveBeen){
                                // The literal comes first, so a null status does not throw.
                                // Statuses other than "1" and "2" are not added to any group.
                                if("1".equals(liveBean.getStatus())){
                                    ListSparseArray.get(1).add(liveBean);
                                }else if("2".equals(liveBean.getStatus())){
                                    ListSparseArray.get(2).add(liveBean);
                                }
                            }
                            // The offset comes from the last item of the raw response, even if
                            // that item was not placed in a group.
                            mOffsetId = liveBeen.get(liveBeen.size()-1).getListId();
                        }else{
                            // This toast also shows when a first page comes back empty; in that
                            // case both groups stay cleared.
                            Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();
                        // Every group is expanded again after each update.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            lvZhiBoExpandable.expandGroup(i);
                        }
                    }
                }catch (Exception e){
                    // Parsing errors are only printed; the progress dialog and indicators were
                    // already finished above.
                    e.printStackTrace();
                }
                break;
        }
    }

    private void goToWeb(FocusInfo feed) {
        ActivityH5Inner.a(this, "http://www.huajiao.com/" , feed.author.getFirstRowDes());
    }

    public void onError(Exception e, int what) {
        super.onError(e, what);
        switch (what){
            case 3:
                // The offset is not changed on failure, so the next load-more requests the same
                // page again.
                refreshLayout.refreshFinish(0);
                refreshLayout.loadmoreFinish(0);
                dismissProgressDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The subscription may already have been stopped by onDestroyChannel, hence the
            // isUnsubscribed check.
            if(mSubscription!=null&&!mSubscription.isUnsubscribed()){
                mSubscription.unsubscribe();
            }
            mSubscription=null;
        }catch (Exception e){
            e.printStackTrace();
        }
        // The SDK keeps the callback statically; it must not hold on to a closed screen.
        HJLiveSDK.setPartnerMessageCallback(null);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // The group position is shifted by one to reach the sparse-array key: group 0 reads list 1
        // (status "1") and group 1 reads list 2 (status "2"). Feed info is fetched by the item's
        // live id, and on success playback is opened with its content bundle.
        HJSDK.Square.getFeedInfo(ListSparseArray.get(groupPosition+1).get(childPosition).getLiveId(), new PartnerResultCallback<FocusInfo>() {
            @Override
            public void onSuccess(FocusInfo data) {
                HJSDK.LivePlay.watchLive(LiveListActivity.this, data.getContentBundle());
            }
            @Override
            public void onFailure(int errno, String error) {
                ToastCtrl.getInstance().showToast(0,"您想看的直播暂时不见了,请稍后重试!");
            }
        });

        // Returning false reports the click as not consumed.
        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvRight://直播
                // The app-level login check must pass first; the SDK login below is a separate
                // step.
                if (Utils.checkLogin(this, "请先进行登录")) {

                    // If the SDK is not logged in, the login listener treats result code 0 as
                    // success. It then fetches the user's info, and only a successful fetch leads
                    // to onLive; any other outcome shows the failure toast.
                    if(!HJSDK.Login.isLogin()){
                        try {
                            LoginListener loginListener = new LoginListener() {
                                @Override
                                public void onLoginResult(int resultCode) {
                                    if (resultCode == 0) {
                                        String mUid = HJSDK.User.getUserId();
                                        HJSDK.User.getUserInfo(LiveListActivity.this, mUid, new PartnerResultCallback<AuthorBean>() {
                                            @Override
                                            public void onSuccess(AuthorBean data) {
                                                onLive();
                                            }
                                            @Override
                                            public void onFailure(int errno, String error) {
                                                ToastCtrl.getInstance().showToast(0,"直播登录失败,请稍后重试!");
                                            }
                                        });
                                    } else {
                                        ToastCtrl.getInstance().showToast(0,"直播登录失败,请稍后重试!");
                                    }
                                }
                            };
                            HJSDK.Login.checkLogin(LiveListActivity.this, loginListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }else{
                        onLive();
                    }




                }
                break;
        }
    }

    //授权回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks for an empty result array before reading index 0.
        if (permissions.length != 0) {
            // Each request made in this class carries a single permission, so the first name
            // identifies the request.
            switch (permissions[0]) {
                case Manifest.permission.CAMERA:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//获取授权成功
                        // onLive runs again. After a camera grant it moves on to the audio check,
                        // and after an audio grant both permissions are held, so the stream
                        // starts.
                        onLive();
                    } else {//获取授权失败
                        //提示
                        Utils.createOneBtnDialog(this,
                                "摄像头授权",
                                "直播需要开启摄像头权限.\n如您需要开启摄像头功能可通过'设置' -> '应用程序'->'权限设置'，重新设置应用权限"
                        ).show();
                    }
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        onLive();
                    } else {
                        //提示
                        Utils.createOneBtnDialog(this,
                                "录音授权",
                                "直播需要开启录音权限.\n如您需要开启录音功能可通过'设置' -> '应用程序'->'权限设置'，重新设置应用权限"
                        ).show();
                    }
                    break;
            }
        }
    }

    /**
     * 说明为何需要权限，点击按钮后再次申请
     */
    private void showRationale(final Dialog dialog, final String permission, final int requestCode) {
        // The dialog's layout must contain btnRight. Its click dismisses the dialog and then
        // requests the permission with the given code, so the result returns to
        // onRequestPermissionsResult.
        dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(LiveListActivity.this, new String[]{permission}, requestCode);
            }
        });
        dialog.show();
    }

    /**
     * 判断权限并直播
     */
    private void onLive(){

        // The camera is checked before audio, and only one permission is requested per call. When
        // a rationale is due, the dialog is shown first and its button asks for the permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Returns true when the permission was denied before without being blocked
            // permanently, so an explanation is shown before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showRationale(Utils.createOneBtnDialog(this,
                        "摄像头授权",
                        "直播需要开启摄像头权限.\n如您需要开启摄像头功能可通过'设置' -> '应用程序'->'权限设置'，重新设置应用权限"
                ), Manifest.permission.CAMERA, RP_CAMER);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, RP_CAMER);
            }
        }else if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                showRationale(Utils.createOneBtnDialog(this, "录音授权", "直播需要开启录音权限.\n如您需要开启录音功能可通过'设置' -> '应用程序'->'权限设置'，重新设置应用权限"),
                        Manifest.permission.RECORD_AUDIO, RP_RECORD_AUDIO);
            } else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO}, RP_RECORD_AUDIO);
            }
        }else{

            // The hardware coding flag is read and printed, and any recorded hardware coding
            // exception is cleared before the stream starts.
            boolean hardwareCodingEnable=HJLiveSDK.getHardwareCodingEnable();
            System.out.print("hardwareCodingEnable========================="+hardwareCodingEnable);
            HJLiveSDK.clearHardwareCodingException();


            // Coordinates are passed as strings built by concatenation; when Utils.getLocation
            // returns null, the fixed coordinate strings below are used instead.
            Location location=Utils.getLocation();
            HJLiveSDK.setTagName(getString(R.string.app_name));
            if(location!=null){
                HJSDK.Live.startLive(LiveListActivity.this,location.getLatitude()+"",location.getLongitude()+"");
            }else{
                HJSDK.Live.startLive(LiveListActivity.this,"39.9385466","116.1172839");
            }

        }

    }

}

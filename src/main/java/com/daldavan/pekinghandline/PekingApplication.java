/*
 * Initialises process-wide services once when the app process starts and exposes them through
 * static getters. onCreate sets up crash handling, OkHttp, image loading, WeChat and Weibo
 * registration, push, messaging, analytics and HJSDK in a fixed order. The static context it
 * stores is what getSQLHelper later uses to build the database helper lazily. attachBaseContext
 * installs MultiDex before any of this, and onTerminate closes the helper if one exists.
 */
package com.daldavan.pekinghandline;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.daldavan.pekinghandline.receiver.NotificationClickEventReceiver;
import com.daldavan.pekinghandline.utils.crash.CrashHandler;
import com.daldavan.pekinghandline.utils.widget.gridview.db.SQLHelper;
import com.huajiao.sdk.shell.HJSDK;
import com.lzy.okhttputils.OkHttpUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class PekingApplication extends Application {

    private static Context context;
    //微信
    private static IWXAPI mWeChat;
    //微博
    private static AuthInfo mAuthInfo;
    private static IWeiboShareAPI mWeiboShareAPI = null ;
    private static SQLHelper sqlHelper;//数据库

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash handling is set up before every other step, so it is in place while the SDKs below
        // initialise.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        // Stored statically for getPekingAppContext and getSQLHelper; anything calling them before
        // this assignment sees null.
        context = getApplicationContext();
        // Hard-coded true, so push, analytics, messaging and HJSDK run in debug mode even though
        // BuildConfig.DEBUG is false; JMessageClient.init alone receives BuildConfig.DEBUG.
        boolean debugModel = true;
        initOkHttp();
        initImageLoader();

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mWeChat = WXAPIFactory.createWXAPI(this, Contants.APP_ID_WECHAT, true);
        // 将该app注册到微信
        mWeChat.registerApp(Contants.APP_ID_WECHAT);

        //======S====初始化weibo
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        //创建微博 SDK 接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        //======E====初始化weibo

        //jpush 初始化
        JPushInterface.setDebugMode(debugModel);
        JPushInterface.init(this);

        //友盟统计
        MobclickAgent.setDebugMode(debugModel);


        JMessageClient.init(this, BuildConfig.DEBUG);
        JMessageClient.setDebugMode(debugModel);
        //注册通知点击事件接收
        new NotificationClickEventReceiver(context);

        MobclickAgent.openActivityDurationTrack(false);  //禁止 MobclickAgent 默认采集应用自动生成 Page 页面
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);// 设置统计场景为普通统计

        String appid = "YOUR_HJSDK_APP_ID";
        String channelid = "beijingtoutiao";
        String uid = "YOUR_HJSDK_SECRET_KEY";
        String pwd = "YOUR_HJSDK_ES_KEY";
        HJSDK.init(this, appid, uid, pwd, channelid,  null, null);

        //调试状态请将参数设置为true

        HJSDK.enableDebugMode(debugModel);

    }


    public static SQLHelper getSQLHelper(){
        // Creates one shared helper on first call and reuses it afterwards; it depends on onCreate
        // having already set context.
        if (sqlHelper == null) {
            sqlHelper = new SQLHelper(context);
        }
        return sqlHelper;
    }
    /**
     * 获取上下文
     *
     * @return app上下文
     */
    public static Context getPekingAppContext() {
        return context;
    }

    /**
     * 获取IWXAPI
     */
    public static IWXAPI getIWXAPI() {
        return mWeChat;
    }

    /**
     * 获取weibo
     *
     * @return 微博授权信息
     */
    public static AuthInfo getWeibo() {
        return mAuthInfo;
    }

    public static IWeiboShareAPI getWeiboShare() {
        return mWeiboShareAPI;
    }

    @Override
    public void onTerminate() {
        // The null check skips closing when getSQLHelper was never called.
        if (sqlHelper != null) {
            sqlHelper.close();
        }
        super.onTerminate();
    }
    /**
     * 初始化OkHttp
     */
    private void initOkHttp() {

        OkHttpUtils.init(this);
        // Each timeout is 60 * 1000 = 60000 ms, so connect, read and write each allow 60 seconds.
        OkHttpUtils.getInstance()
                .setConnectTimeout( 60 * 1000)
                .setReadTimeOut(60 * 1000)
                .setWriteTimeOut(60 * 1000);

    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        ImageLoaderConfiguration.Builder configuration = new ImageLoaderConfiguration.Builder(this);
        // Priority 3 is below Thread.NORM_PRIORITY (5), so loader threads are scheduled behind
        // normal-priority work.
        configuration.threadPriority(3 );//设置当前的线程优先级
        configuration.denyCacheImageMultipleSizesInMemory();//设置当前内存中不缓存图片的多个尺寸
        // 1024 * 1024 * 50 = 52,428,800 bytes, i.e. 50 MB.
        configuration.diskCacheSize(1024 * 1024 * 50);//设置磁盘的缓存的最大的空间，最大不大于50M
        configuration.diskCacheFileCount(100);//缓存磁盘的最大的文件的个数
        //存放至SD卡中
        File cacheDir = new File(Contants.PIC_CACHE);
        // mkdirs creates the whole chain, including the hidden root folder, when it does not exist
        // yet.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // The same directory serves as both main and reserve cache directory, and each cached file
        // is named by the MD5 hash of its image URI.
        configuration.diskCache(new UnlimitedDiskCache(cacheDir, cacheDir, new Md5FileNameGenerator()));//自定义了缓存的文件的目录
        // LIFO loads the most recently requested image first.
        configuration.tasksProcessingOrder(QueueProcessingType.LIFO);//设置任务处理顺序为后进先出
        configuration.writeDebugLogs();//为测试的状态
        ImageLoader.getInstance().init(configuration.build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files can be loaded by the
        // SDK setup that follows.
        MultiDex.install(this);
    }
}

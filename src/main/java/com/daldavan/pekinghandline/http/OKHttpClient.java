/*
 * Sends the app's HTTP requests and hands the results back to callers. doPost and doGet check
 * connectivity, run the request asynchronously through OkHttpUtils and pass the body or error to a
 * PekingStringCallBack tagged with the caller's type code. When offline they only show a toast and
 * never call back. The interest methods fetch and store the user's channel list. downLoadApk
 * streams an apk into the history-version folder and reports progress and failures to an Android
 * Handler as message codes.
 */
package com.daldavan.pekinghandline.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.daldavan.pekinghandline.Contants;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.interfaces.PekingStringCallBack;
import com.daldavan.pekinghandline.utils.GsonUtil;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.widget.gridview.Channel;
import com.daldavan.pekinghandline.utils.widget.gridview.bean.ChannelManage;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OKHttpClient {


    /**
     * Serializes model to JSON with GsonUtil and posts it as the body. type is passed through
     * unchanged to onSuccess or onError, so one callback can tell several requests apart.
     */
    public static void doPost(final String url, BaseModel model, final PekingStringCallBack callback, final int type){
        if(!Utils.isNetworkConnected()){
            ToastCtrl.getInstance().showToast(0,"网络未连接，请检查您的网络");
        }else {
            try {
                String jsonStr = GsonUtil.GsonString(model);
                System.out.println("Url ==>> " +url);
                System.out.println("===============================>> " + jsonStr);
                OkHttpUtils.post(url)
                        .upJson(jsonStr)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                System.out.println(s);
                                callback.onSuccess(s, type);
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                callback.onError(e, type);
                            }
                        });
            }catch (Exception e){
                // Failures while serializing or building the request end here and are only
                // printed; the callback is not invoked.
                System.out.println("Exception============================>> " + e.getMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * Same flow as doPost with no body, so url must already carry any query parameters. Setup
     * exceptions are not caught here.
     */
    public static void doGet(final String url, final PekingStringCallBack callback, final int type){
        if(!Utils.isNetworkConnected()){
            ToastCtrl.getInstance().showToast(0,"网络未连接，请检查您的网络");
        }else {
            OkHttpUtils.get(url)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            System.out.println(s);
                            callback.onSuccess(s, type);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            callback.onError(e, type);
                        }
                    });
        }

    }


    /**
     * Posts an empty body and feeds the raw reply to Utils.initChannel. Errors are dropped, and
     * there is no connectivity check.
     */
    public static void getInterestResponse(){
        getInterestResponse(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                System.out.println(s);
                Utils.initChannel(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {

            }
        });
    }

    public static void getInterestResponse(StringCallback callback){
        OkHttpUtils.post(HttpApiContants.GET_INTEREST_URL).upJson(GsonUtil.GsonString(new BaseModel(new Body()))).execute(callback);
    }

    public static void setInterest(){
        List<Channel> channels = ChannelManage.getManage().getUserChannel("1");
        // Channels A and B build "A,B," which is trimmed to "A,B". An empty list stays "", since
        // substring would otherwise get an end index of -1.
        String infos = "";
        for (Channel channel : channels) {
            infos = infos + channel.getName() + ",";
        }
        // drop the trailing comma
        setInterest(infos.isEmpty() ? infos : infos.substring(0,infos.length() - 1));
    }

    /**
     * Sends the names under the key "infos". The reply and any error are ignored, so callers get
     * no confirmation.
     */
    public static void setInterest(String infos){
        Body body = new Body();
        body.put("infos",infos);
        OkHttpUtils.post(HttpApiContants.SET_INTEREST_URL).upJson(GsonUtil.GsonString(new BaseModel(body))).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

            }

            @Override
            public void onError(Call call, Response response, Exception e) {

            }
        });
    }

    /**
     * Downloads the apk and reports to the handler: -100 when offline,
     * -10 on a download error, otherwise the progress in percent.
     */
    public static void downLoadApk(final String apkUrl, final String apkName,
                                   final Handler handler){
        // Offline is reported as -100 at once, without touching the file system.
        if(!Utils.isNetworkConnected()){
            Message message = handler.obtainMessage() ;
            message.what = -100 ;
            handler.sendMessage(message);
        }else{
            Request request = new Request.Builder()
                    .url(apkUrl)
                    .build();
            // If creating the folder fails, opening the output file later throws and the retry
            // path runs.
            File dir = new File(Contants.PEKING_HISTORY_VERSION_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            OkHttpClient client = new OkHttpClient();
            Call call = client.newCall(request);
            // a failed download tells the user and asks the handler to start it again
            final Runnable retry = new Runnable() {
                @Override
                public void run() {
                    ToastCtrl.getInstance().showToast(0,"下载出错，重新下载中...");
                    Message message = handler.obtainMessage() ;
                    message.what = -10 ;
                    handler.sendMessage(message);
                }
            };
            // enqueue runs these callbacks on an OkHttp background thread. For that reason retry
            // is posted to the handler, which shows the toast on the handler's thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    handler.post(retry);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        // an error page is no apk
                        if (!response.isSuccessful()) {
                            // A non-2xx reply is sent to the catch block before the file is
                            // opened, so an existing apk of that name is left as it was.
                            throw new IOException("HTTP " + response.code());
                        }
                        is = response.body().byteStream();
                        long total = response.body().contentLength();
                        File file = new File(Contants.PEKING_HISTORY_VERSION_PATH, apkName + ".apk");
                        fos = new FileOutputStream(file);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // The percentage is computed in float and truncated: 1024 of 4096
                            // bytes gives 25. A message goes out for every read of up to 2048
                            // bytes, so values repeat. The negative codes -100 and -10 stay apart
                            // from these.
                            int progress = (int) (sum * 1.0f / total * 100);
                            Log.d("h_bl", "progress=" + progress);
                            Message msg = handler.obtainMessage();
                            msg.what = progress ;
                            handler.sendMessage(msg);

                        }
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Bytes already written stay in the file; the retry message is what
                        // signals the failure.
                        handler.post(retry);
                    } finally {
                        // Each stream is closed in its own try, so a failed close on one still
                        // lets the other close.
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            });
        }

    }


}

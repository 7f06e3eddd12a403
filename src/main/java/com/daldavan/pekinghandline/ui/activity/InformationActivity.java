/*
 * Shows a pull-to-refresh list of posts for one category, picked by the "type" intent extra, with
 * an auto-scrolling banner carousel in the list header. onCreate builds the views and then sends
 * two requests: banner pictures with flag 0 and a page of posts with flag 1. onSuccess routes each
 * response by that flag. A single-thread scheduled executor advances the banner by changing
 * currentItem and posting to a main-thread Handler, which moves the ViewPager; onResume starts the
 * executor and onPause shuts it down. Paging uses beginNum as a cursor: 0 asks for the first page
 * and clears the list, and after each non-empty page it holds the cTime of the last loaded post.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.InformationAdapter;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.CollectModel;
import com.daldavan.pekinghandline.model.FreeBannerModel;
import com.daldavan.pekinghandline.model.InformationModel;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.widget.pulltorefresh.PullToRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class InformationActivity extends BaseActivity{

    private PullToRefreshLayout refreshLayout;
    private ListView lvInformation;
    private InformationAdapter adapter;
    /**
     * The adapter holds this same list, so responses change it in place and then call
     * notifyDataSetChanged.
     */
    private List<InformationModel.InformationBody.InformationInfo> infos;

    /**廣告條相關控件*/
    private ViewPager vpBanner;
    private TextView tvBannerTitle;
    private List<FreeBannerModel.FreeBannerBody.BannerPic> banners;
    /**
     * Filled in the same order as banners, so pager position i shows banner i.
     */
    private List<ImageView> imageViews;

    /**自动轮播定时器*/
    private ScheduledExecutorService scheduledExecutorService;
    /** 当前位置*/
    private int currentItem  = 0;

    private Button btnBao;

    /**
     * Defaults to 1 when the extra is absent. It picks the title, the button label, the list
     * request type and the banner type.
     */
    private int typeId = 1;

    /**
     * Paging cursor sent as beginNum; 0 means start over.
     */
    private long beginNum = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeId = getIntent().getIntExtra("type",1);
        String title = "";

        // init must run before the switch because it assigns btnBao; without it the setText calls
        // would throw NullPointerException.
        init();

        // A type outside 1 to 6 leaves the title empty and the button text as the layout set it.
        switch (typeId){
            case 1:
                title = "败家直播";
                btnBao.setText("我要直播");
                break;
            case 2:
                title = "约人吃饭";
                btnBao.setText("我要约饭");
                break;
            case 3:
                title = "租房买房";
                btnBao.setText("我要租房");
                break;
            case 4:
                title = "闲聊八卦";
                btnBao.setText("我要爆料");
                break;
            case 5:
                title = "相亲交友";
                btnBao.setText("我要交友");
                break;
            case 6:
                title = "亲子教育";
                btnBao.setText("我要发帖");
                break;
        }

        initAction(1,title,"首页");
        /**
         * 取廣告条数据
         */
        getBannerResponse();

        /**
         * 取详情信息
         */
        getInfomationInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Creates a timer on the first resume and after every pause, and never stacks a second one
        // on a running timer.
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()){
            /**定時器開始自動線程*/
            startBannerThread();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner timer stops while the screen is left; onResume starts a new one.
        scheduledExecutorService.shutdown();
    }

    /**
     * Resetting the cursor makes the response replace the list rather than append to it.
     */
    public void refreshData(){
        beginNum = 0;
        getInfomationInfo();
    }


    private void init() {
        View content = LayoutInflater.from(this).inflate(R.layout.fragment_free,null);
        refreshLayout = (PullToRefreshLayout) content.findViewById(R.id.refreshLayout);
        lvInformation = (ListView) content.findViewById(R.id.lvFree);
        btnBao = (Button) content.findViewById(R.id.btnBao);
        btnBao.setVisibility(View.VISIBLE);
        // The activity itself handles the pull gestures in onRefresh and onLoadMore below.
        refreshLayout.setOnRefreshListener(this);
        btnBao.setOnClickListener(this);
        addToBase(content);

        /**初始化廣告条相关*/
        banners = new ArrayList<>();
        imageViews = new ArrayList<>();
        View head = LayoutInflater.from(this).inflate(R.layout.list_head_free,null);
        head.findViewById(R.id.llFreeTopSele).setVisibility(View.GONE);
        vpBanner = (ViewPager) head.findViewById(R.id.vpBanner);
        tvBannerTitle = (TextView) head.findViewById(R.id.tvBannerTitle);
        // The header is added before setAdapter, the order older ListView versions require.
        // Because of it, list positions are shifted by one.
        lvInformation.addHeaderView(head);

        /**初始化信息列表*/
        infos = new ArrayList<>();
        adapter = new InformationAdapter(this,R.layout.list_item_information,infos);
        lvInformation.setAdapter(adapter);
    }

    /**取廣告条数据*/
    private void getBannerResponse() {
        Body body = new Body();
        // The banner type is the list type plus 45, e.g. typeId 3 sends 48.
        body.put("typeId", typeId + 45);
        // Flag 0 sends the response to the banner branch of onSuccess.
        OKHttpClient.doPost(HttpApiContants.GET_PIC_LIST, new BaseModel(body),this, 0);
    }


    private void getInfomationInfo() {
        showProgressDialog();
        Body body = new Body();
        body.put("typeId",typeId);
        body.put("beginNum",beginNum);
        // Asks for up to 10 posts after the cursor; flag 1 selects the list branch of onSuccess.
        body.put("amount",10);
        OKHttpClient.doPost(HttpApiContants.GET_INFO_LIST,new BaseModel(body),this,1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btnBao:
                // Passes the category to HomeActivity through its static field and closes this
                // screen. No new activity is started here.
                HomeActivity.typeId = typeId;
                finish();
                break;
        }
    }


    /**動態添加view數據，並初始化adapter*/
    private void addDynamicView(){
        // Each banner gets one ImageView, tagged with its banner so the click handler can read it
        // back.
        for (FreeBannerModel.FreeBannerBody.BannerPic bannerPic : banners) {
            ImageView imageView = new ImageView(this);
            PekingImageLoader.displayImage(bannerPic.picurl,imageView,R.mipmap.ic_place_h);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag(bannerPic);
            imageViews.add(imageView);
        }
        // If banners is empty, get(0) throws IndexOutOfBoundsException. onSuccess catches it, so
        // the pager gets no adapter.
        currentItem = 0;
        tvBannerTitle.setText(banners.get(0).title);
        vpBanner.setAdapter(new BannerAdapter());
        vpBanner.setOnPageChangeListener(new BannerPageChangeListener());
    }


    /**ViewPager適配器*/
    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the ImageViews themselves, so a page matches only by identity.
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the prebuilt view instead of creating one. destroyItem detaches it, so it can
            // be added again later.
            ImageView iv = imageViews.get(position);
            ((ViewPager)container).addView(iv);
            FreeBannerModel.FreeBannerBody.BannerPic pic = banners.get(position);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the tagged banner into a Collect whose picture list holds one URL,
                    // and opens NewsDetailActivity with it as the "collect" extra.
                    CollectModel.CollectBody.Collect collect = (new CollectModel()).new CollectBody().new Collect();
                    FreeBannerModel.FreeBannerBody.BannerPic pic = (FreeBannerModel.FreeBannerBody.BannerPic) view.getTag();
                    collect.id = pic.id;
                    collect.detailLink = pic.link;
                    collect.content = pic.content;
                    collect.title = pic.title;
                    List<String> picUrls = new ArrayList<>();
                    picUrls.add(pic.picUrl);
                    collect.picurl = picUrls;
                    collect.comment = pic.comment;
                    startActivity(new Intent(InformationActivity.this,NewsDetailActivity.class)
                            .putExtra("collect",collect));

                }
            });
            return iv;
        }

        /**
         * Detaching the view lets instantiateItem attach the same ImageView again when the page
         * comes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, and restoreState ignores what it is given.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    /**ViewPager监听器*/
    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;
        @Override
        public void onPageSelected(int position) {
            // Keeping currentItem in step with manual swipes makes auto-scroll continue from the
            // page on screen.
            currentItem = position;
            FreeBannerModel.FreeBannerBody.BannerPic pic = banners.get(position);
            tvBannerTitle.setText(pic.title);
            oldPosition = position;
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /** 线程事件 */
    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            // Only this block locks on vpBanner, so the lock orders ScrollTask runs only with each
            // other.
            synchronized (vpBanner) {
                // 廣告条数据未到时跳过，避免除零异常终止定时任务
                if (imageViews.isEmpty()) {
                    return;
                }
                // Wraps around, e.g. with 3 images, 2 becomes 0.
                currentItem = (currentItem + 1) % imageViews.size();
                // The executor thread must not touch views, so it posts to bannerHandler. That
                // handler is created as a field initializer, on the main thread.
                bannerHandler.obtainMessage().sendToTarget();
            }
        }
    }

    /** 线程Handler */
    private Handler bannerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Uses currentItem as it is when the message is handled, not when it was sent.
            vpBanner.setCurrentItem(currentItem);
        }

    };


    /**开始轮播图切换*/
    private void startBannerThread() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 当Activity显示出来后，每两秒钟切换一次图片显示
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
    }

    @Override
    public void onSuccess(String result, int flag) {
        super.onSuccess(result, flag);

        switch (flag){
            case 0:
                try {
                    // Clearing first keeps a repeated response from duplicating banners.
                    banners.clear();
                    FreeBannerModel model = new Gson().fromJson(result,FreeBannerModel.class);
                    banners.addAll(model.getBody().pics);
                    addDynamicView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // Ends whichever of the refresh or load-more indicators is running. Each call
                    // has its own try, so a failure here doesn't skip parsing.
                    refreshLayout.refreshFinish(0);
                    refreshLayout.loadmoreFinish(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    dismissProgressDialog();
                    InformationModel model = new Gson().fromJson(result,InformationModel.class);
                    // A cursor of 0 means this response is the first page, so it replaces the old
                    // contents.
                    if (beginNum == 0)
                        infos.clear();

                    // An empty or missing page leaves the cursor unchanged, so the next load-more
                    // sends the same request.
                    if (model.getBody().info != null && model.getBody().info.size() != 0){
                        infos.addAll(model.getBody().info);
                        // The next cursor is the last post's cTime parsed as a long, e.g. "1500"
                        // gives beginNum 1500. A non-numeric value throws NumberFormatException
                        // after addAll, so the posts stay in the list but notifyDataSetChanged is
                        // skipped.
                        beginNum = Long.parseLong(infos.get(infos.size()-1).cTime);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(Exception error, int flag) {
        // Failures go only to the base class; the list and the cursor stay as they were.
        super.onError(error, flag);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        super.onRefresh(pullToRefreshLayout);
        // Same as refreshData: the response replaces the list.
        beginNum = 0;
        getInfomationInfo();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        super.onLoadMore(pullToRefreshLayout);
        // Keeps beginNum, so the request continues after the last loaded post.
        getInfomationInfo();
    }
}

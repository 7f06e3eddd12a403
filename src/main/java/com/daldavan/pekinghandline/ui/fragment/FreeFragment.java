/*
 * Shows a list of free activities under a header with an auto-rotating banner pager and area/time
 * filters, fetching both from the server through OKHttpClient. Requests report back to this
 * fragment tagged 0 for the banner and 1 for the list, and onSuccess parses the JSON with Gson
 * into the shared banners and actives lists that the two adapters read. Paging is driven by the
 * begin field: "0" asks for the first page and each list response moves it to the last item's
 * activeBeginTime. A single-thread scheduler advances currentItem and hands each page change to
 * bannerHandler; it is started in onResume and shut down in onPause.
 */
package com.daldavan.pekinghandline.ui.fragment;

import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.FreeListAdapter;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.FreeBannerModel;
import com.daldavan.pekinghandline.model.FreeListModel;
import com.daldavan.pekinghandline.ui.activity.ActiveDetailActivity;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.res.ResLoader;
import com.daldavan.pekinghandline.utils.widget.pulltorefresh.PullToRefreshLayout;
import com.daldavan.pekinghandline.utils.widget.wheel.AbstractWheel;
import com.daldavan.pekinghandline.utils.widget.wheel.OnWheelChangedListener;
import com.daldavan.pekinghandline.utils.widget.wheel.adapter.ArrayWheelAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own click listener for the header filters and dialog buttons, and as the wheel
 * listener that holds the pending filter choice until confirm is pressed.
 */
public class FreeFragment extends BaseHandlerFragment implements View.OnClickListener,OnWheelChangedListener{
	
	private View free;
	
	private PullToRefreshLayout refreshLayout;

	private ListView lvFree;
	
	private LinearLayout llArea;
	
	private LinearLayout llTime;
	
	private TextView tvArea;
	
	private TextView tvTime;
	
	private Dialog chooseDialog;
	
	private TextView tvReset;
	
	private TextView tvConfrim;
	
	private AbstractWheel wvvWheel_one;
	
	private AbstractWheel wvvWheel_two;
	
	private FreeListAdapter adapter;
	
	private List<FreeBannerModel.FreeBannerBody.BannerPic> banners;
	
	private List<ImageView> imageViews;//广告图片
	
	private ViewPager vpBanner;
	
	private TextView tvBannerTitle;
	
	private ScheduledExecutorService scheduledExecutorService;//动态广告计时器
	
	/**
	 * Written by ScrollTask on the scheduler thread and by the page listener on the UI thread, so
	 * auto-scroll continues from a page the user swiped to.
	 */
	private int currentItem = 0;//当前广告页面
	
	private List<FreeListModel.FreeListBody.FreeActive> actives;
	
	private String selectArea = "全部";
	
	/**
	 * Time filter sent as sTime; 5 stands for the "全部" choice, to which wheel index 0 is mapped in
	 * onChanged.
	 */
	private int secondIndex = 5;
	
	/**
	 * Paging cursor: "0" requests the first page and also tells onSuccess to clear the old items;
	 * otherwise it holds the last loaded item's activeBeginTime.
	 */
	private String begin = "0";
	
	private String[] areaArr;
	
	private String[] timeArr;
	
    /**
     * Runs on the thread that created the fragment, so the pager is only touched there even though
     * ScrollTask posts from a background thread.
     */
    private Handler bannerHandler = new Handler(){
		public void handleMessage(Message msg) {
			vpBanner.setCurrentItem(currentItem);
		}
	};
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root view and dialog are built once and cached; later calls reuse them, so listeners
		// and the list header are not added twice.
		if(free == null){
			free = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_free,null);
			refreshLayout = (PullToRefreshLayout)free.findViewById(R.id.refreshLayout);
			refreshLayout.setOnRefreshListener(this);
			lvFree = (ListView)free.findViewById(R.id.lvFree);
			chooseDialog = Utils.createDoubleChooseDialog(getActivity());
			tvReset = (TextView)chooseDialog.findViewById(R.id.tvReset);
			tvConfrim = (TextView)chooseDialog.findViewById(R.id.tvConfrim);
			wvvWheel_one = (AbstractWheel)chooseDialog.findViewById(R.id.wvvWheel_one);
			wvvWheel_two = (AbstractWheel)chooseDialog.findViewById(R.id.wvvWheel_two);
			areaArr = ResLoader.getStringArray(R.array.active_area_type);
			timeArr = ResLoader.getStringArray(R.array.active_time_type);
			wvvWheel_one.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), areaArr));
			wvvWheel_two.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), timeArr));
			wvvWheel_one.addChangingListener(this);
			wvvWheel_two.addChangingListener(this);
			tvReset.setOnClickListener(this);
			tvConfrim.setOnClickListener(this);
			init();
		}

		// Every call to onCreateView resets the filters and cursor to their defaults and reloads
		// both the banner and the first page.
		selectArea = "全部";
		secondIndex = 5;
		begin = "0";
		tvArea.setText("全部");
		tvTime.setText("全部");
		lvFree.setSelection(0);
		getBannerResponse();
		getFreeListResponse();
		return free;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(scheduledExecutorService == null || scheduledExecutorService.isShutdown())
			startBannerThread();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 离开时停止轮播计时器，onResume 时重新开启
		scheduledExecutorService.shutdown();
	}

	/**
	 * 初始化
	 */
	private void init(){
		// The header holds the filters and the banner, and is added to the list so it scrolls with
		// the items.
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_head_free, null);
		llArea = (LinearLayout)header.findViewById(R.id.llArea);
		llTime = (LinearLayout)header.findViewById(R.id.llTime);
		tvArea = (TextView)header.findViewById(R.id.tvArea);
		tvTime = (TextView)header.findViewById(R.id.tvTime);
		vpBanner = (ViewPager)header.findViewById(R.id.vpBanner);
		tvBannerTitle = (TextView)header.findViewById(R.id.tvBannerTitle);
		llArea.setOnClickListener(this);
		llTime.setOnClickListener(this);
		lvFree.addHeaderView(header);
		banners = new ArrayList<>();
		imageViews = new ArrayList<>();
		actives = new ArrayList<>();
		adapter = new FreeListAdapter(getActivity(), R.layout.list_item_free, actives);
		lvFree.setAdapter(adapter);
		lvFree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					// Expects the row's btnJoin view to carry the activity object in its tag; any
					// failure, such as a missing tag or a click on the header, is only logged.
					getActivity().startActivity(new Intent(getActivity(),ActiveDetailActivity.class).putExtra("active", (FreeListModel.FreeListBody.FreeActive)view.findViewById(R.id.btnJoin).getTag()));
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});
	}
	
	private void getBannerResponse(){
		// Request type 0 makes onSuccess treat the reply as banner data.
		OKHttpClient.doPost(HttpApiContants.GET_ACTIVE_SHOW_URL, new BaseModel(new Body()), this, 0);
	}
	
	private void getFreeListResponse(){
		((BaseActivity)getActivity()).showProgressDialog();
		// Asks for 10 items starting after the begin cursor, filtered by the current area and
		// time; userId stays empty when no account is stored.
		Body body = new Body();
		body.put("area", selectArea);
		body.put("sTime", secondIndex+"");
		String userId = "";
		if(PrefController.getAccount() != null)
			userId = PrefController.getAccount().getBody().userId;
		body.put("userId", userId);
		body.put("typeId", "0");
		body.put("beginNum", begin);
		body.put("amount", "10");
		OKHttpClient.doPost(HttpApiContants.GET_ACTIVE_LIST, new BaseModel(body), this, 1);
	}
	
	/**
	 * 动态添加滚动页
	 */
	private void addDynamicView() {
		// Builds one ImageView per banner, in the same order as banners, so a page position
		// indexes both lists.
		imageViews.clear();
		for (FreeBannerModel.FreeBannerBody.BannerPic banner : banners) {
			ImageView imageView = new ImageView(getActivity());
			PekingImageLoader.displayImage(banner.picUrl, imageView, R.mipmap.ic_place_h);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each banner is copied into a FreeActive so a banner click opens the detail screen
			// with the same extra type that list rows use.
			FreeListModel.FreeListBody.FreeActive active = new FreeListModel().new FreeListBody().new FreeActive();
			active.activeId = banner.id;
			active.activePic = banner.picUrl;
			active.activeTitle = banner.title;
			active.content = banner.content;
			active.detailLink = banner.link;
			active.activeCloseTime = banner.closeTime;
			imageView.setTag(active);
			imageViews.add(imageView);
		}
		currentItem = 0;
		// With an empty picture list this get(0) throws, and the catch in onSuccess logs it,
		// leaving the pager as it was.
		tvBannerTitle.setText(banners.get(0).title);
		vpBanner.setAdapter(new BannerAdapter());
		vpBanner.setOnPageChangeListener(new BannerPageChangeListener());
	}
	
	/**
	 * 滚动线程打开
	 */
	private void startBannerThread() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
        // First step after 1 second, then one every 2 seconds; the executor is recreated here
        // because a shut-down executor cannot be reused.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
    }
	
	private class ScrollTask implements Runnable {  
        @Override
		public void run() {  
            synchronized (vpBanner) {  
            	// banners may not be loaded yet
            	if (imageViews.size() == 0)
            		return;
            	// Wraps around, e.g. with 3 images, currentItem 2 becomes (2 + 1) % 3 = 0.
            	currentItem = (currentItem + 1) % imageViews.size();  
                bannerHandler.obtainMessage().sendToTarget();
            }  
        }
    }
	
	/**
	 * banner滚动监听
	 */
	private class BannerPageChangeListener implements ViewPager.OnPageChangeListener{
		
		private int oldPosition = 0;
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentItem in step with manual swipes and shows the matching banner title.
			currentItem = position;
			FreeBannerModel.FreeBannerBody.BannerPic banner = banners.get(position);
			tvBannerTitle.setText(banner.title);
			oldPosition = position;
		}
	}
	
	/**
	 * banner适配器
	 */
	private class BannerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return banners.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Reuses the prebuilt view for this position; the click listener reads the FreeActive
			// stored in its tag by addDynamicView.
			ImageView iv = imageViews.get(position);
			((ViewPager)container).addView(iv);
			FreeBannerModel.FreeBannerBody.BannerPic banner = banners.get(position);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().startActivity(new Intent(getActivity(),ActiveDetailActivity.class).putExtra("active", (FreeListModel.FreeListBody.FreeActive)v.getTag()));
				}
			});
			return iv;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);			
		}

		@Override
		public void finishUpdate(View container) {		
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {	
		}
	}

	@Override
	public void onClick(View v) {
		// Both filter rows open the same dialog, which holds one wheel for area and one for time.
		switch (v.getId()) {
		case R.id.llArea:
			chooseDialog.show();
			break;
		case R.id.llTime:
			chooseDialog.show();
			break;
		case R.id.tvReset:
			// Resetting the wheels fires onChanged, which sets the pending area to areaArr[0] and
			// the time back to 5; nothing is sent until confirm.
			wvvWheel_one.setCurrentItem(0);
			wvvWheel_two.setCurrentItem(0);
			break;
		case R.id.tvConfrim:
			tvArea.setText(selectArea);
			// Wheel index 3 gives secondIndex 3 and shows timeArr[3]; index 0 gives 5 and shows
			// "全部".
			tvTime.setText(secondIndex == 5 ? "全部":timeArr[secondIndex]);
			chooseDialog.dismiss();
			// A new filter starts from the first page, so the response replaces the list instead
			// of appending.
			begin = "0";
			getFreeListResponse();
			break;
		default:
			break;
		}
	}

	@Override
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
		switch (wheel.getId()) {
		case R.id.wvvWheel_one:
			selectArea = areaArr[newValue];
			break;
		case R.id.wvvWheel_two:
			// Index 0 of the time wheel is sent as 5 rather than 0.
			if(newValue == 0)
				secondIndex = 5;
			else
				secondIndex = newValue;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves back handling to the caller.
		return false;
	}

	@Override
	public void onSuccess(String resultStr, int requestType) {
		super.onSuccess(resultStr, requestType);
		switch (requestType) {
		case 0:
			try {
				banners.clear();
				FreeBannerModel bannerModel = new Gson().fromJson(resultStr, FreeBannerModel.class);
				banners.addAll(bannerModel.getBody().pics);
				addDynamicView();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				FreeListModel freeList = new Gson().fromJson(resultStr, FreeListModel.class);
				// Checks begin when the reply arrives, so a first-page reply clears items before
				// the new ones are added.
				if(begin.equals("0"))
					actives.clear();
				if(freeList.getBody().actives != null && freeList.getBody().actives.size() != 0){
					// Moves the cursor to the last returned item's activeBeginTime; an empty page
					// leaves it unchanged, so loading more repeats the same request.
					begin = freeList.getBody().actives.get(freeList.getBody().actives.size()-1).activeBeginTime;
					actives.addAll(freeList.getBody().actives);
				}
				// The toast shows only when nothing at all is listed, not when a later page comes
				// back empty.
				if(actives.size() == 0)
					ToastCtrl.getInstance().showToast(0,"暂无活动！");
				adapter.notifyDataSetChanged();
				// Ends both pull-to-refresh states whichever gesture started the request; errors
				// here are only logged.
				try {
					refreshLayout.refreshFinish(0);
					refreshLayout.loadmoreFinish(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				((BaseActivity)getActivity()).dismissProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure goes through onError so the progress dialog and refresh states
				// are still cleared.
				onError(e, requestType);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onError(Exception e, int requestType) {
		super.onError(e, requestType);
		// Only the list request shows the progress dialog, so only type 1 dismisses it.
		if(requestType == 1)
			((BaseActivity)getActivity()).dismissProgressDialog();
		try {
			refreshLayout.refreshFinish(0);
			refreshLayout.loadmoreFinish(0);
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		super.onRefresh(pullToRefreshLayout);
		// Resetting the cursor makes the list reply replace the current items.
		begin = "0";
		getBannerResponse();
		getFreeListResponse();	
	}
	
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		super.onLoadMore(pullToRefreshLayout);
		// Keeps begin so the next page follows the last loaded item.
		getFreeListResponse();
	}
	
}

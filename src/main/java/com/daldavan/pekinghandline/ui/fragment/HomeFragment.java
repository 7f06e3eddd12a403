/*
 * Shows the home news screen: a row of channel tabs kept in step with a ViewPager that holds one
 * pull-to-refresh news list per user channel. Switching a tab moves the pager, and swiping the
 * pager switches the tab, scrolls the new list to the top and reloads it. getNewsResponse picks
 * the endpoint for the current typeId from the stored channel config, and onSuccess merges the
 * reply into the list of whichever pager page is current when the reply arrives. typeId, page,
 * beginNum and urlLike are shared by all channels, so they describe only the channel being
 * requested. A first page is put in front of the list, later pages go at the end, and channels
 * outside USE_GET_LIST are cached, up to 50 items.
 */
package com.daldavan.pekinghandline.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldavan.pekinghandline.Contants;
import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.HomePagerAdapter;
import com.daldavan.pekinghandline.adapter.NewsAdapter;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.ChannelConfigModel;
import com.daldavan.pekinghandline.model.CollectModel;
import com.daldavan.pekinghandline.model.FreeListModel;
import com.daldavan.pekinghandline.model.NewsModel;
import com.daldavan.pekinghandline.model.NewsModel.NewsBody;
import com.daldavan.pekinghandline.ui.activity.ActiveDetailActivity;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.ui.activity.ChannelAdminActivity;
import com.daldavan.pekinghandline.ui.activity.InformationActivity;
import com.daldavan.pekinghandline.ui.activity.LiveListActivity;
import com.daldavan.pekinghandline.ui.activity.NewsDetailActivity;
import com.daldavan.pekinghandline.ui.activity.WebADActivity;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.widget.gridview.Channel;
import com.daldavan.pekinghandline.utils.widget.gridview.bean.ChannelManage;
import com.daldavan.pekinghandline.utils.widget.pulltorefresh.PullToRefreshLayout;
import com.google.gson.Gson;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Also acts as the click listener for the header shortcuts and the add-channel button, and
 * overrides its base class's network and pull-to-refresh callbacks.
 */
public class HomeFragment extends BaseHandlerFragment implements View.OnClickListener {

	/**
	 * Root view kept across view recreation, so the layout, tabs and pages are built only on the
	 * first onCreateView.
	 */
	private View home;
	private FragmentTabHost tabHost;
	private ImageView ivBigPic, ivAddChannel;
	private TextView tvNewsTitle, tvNewVisit, tvNewComment, tvNewDate;
	private LinearLayout llHeader, llBJZB, llYRCF, llZFMF, llXLBG, llXQJY, llQZJY;
	private View header;
	/**
	 * refreshLayouts, adapters and newsList are parallel lists indexed by pager position, in the
	 * same order as channels.
	 */
	private List<PullToRefreshLayout> refreshLayouts;
	private List<NewsAdapter> adapters;
	private List<List<NewsBody.BaseNews>> newsList;
	private ViewPager vpHome;
	private List<View> viewlist;
	private HorizontalScrollView hsvTag;
	/**
	 * Current channel id, sent with requests and used in the cache keys; the first load asks for
	 * channel "0".
	 */
	private String typeId = "0";
	/**
	 * Page number sent to getNewsList; refresh resets it to 1.
	 */
	private int page = 1;
	private List<Channel> channels;
	/**
	 * Cursor sent to getList and getVideoList, taken from the newsCTime of the last loaded item.
	 */
	private long beginNum = 0;
	/**
	 * Which endpoint kind the last request used; onSuccess and the adapter branch on it.
	 */
	private String urlLike = "";

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The order matters: init creates tabHost, initTab fills channels, and initPager needs
		// channels.
		if (home == null) {
			home = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
			init();
			initTab();
			initPager();
			getNewsResponse();
		}
		return home;
	}

	private void init() {
		hsvTag = (HorizontalScrollView) home.findViewById(R.id.hsvTag);
		tabHost = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
		// setup must come before addTab in initTab; every tab shows an empty fragment in
		// R.id.frame, because the real content lives in the ViewPager.
		tabHost.setup(getActivity(), getChildFragmentManager(), R.id.frame);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				JCVideoPlayer.releaseAllVideos();
				// Tab ids are channel names, as initTab creates them, so this maps a name to its
				// type id.
				HomeFragment.this.typeId = Contants.GET_NEWS_TYPE.get(tabId);
				vpHome.setCurrentItem(tabHost.getCurrentTab());
				// Each tab is 70dp wide, the same as in initTab, so tab 3 scrolls to 210dp.
				hsvTag.scrollTo(Utils.dip2px(70) * tabHost.getCurrentTab(), 0);
			}
		});
		ivAddChannel = (ImageView) home.findViewById(R.id.ivAddChannel);
		ivAddChannel.setOnClickListener(this);

		vpHome = (ViewPager) home.findViewById(R.id.vpHome);
		vpHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				ToastCtrl.getInstance().cancelTopToast();
				fromActivityResult = false;
				// setCurrentTab fires onTabChanged, which updates typeId before clickRefPos issues
				// the request for the new channel.
				tabHost.setCurrentTab(position);
				clickRefPos();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// One header view, attached only to the list of channel "0".
		header = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_news, null);
		llHeader = (LinearLayout) header.findViewById(R.id.llHeader);
		tvNewsTitle = (TextView) header.findViewById(R.id.tvNewsTitle);
		ivBigPic = (ImageView) header.findViewById(R.id.ivBigPic);
		// Height is the first value from Utils.getDensity minus 20dp, times 3/5; with 1080 and
		// 60px that gives 612px.
		ivBigPic.getLayoutParams().height = (int) ((Utils.getDensity(getActivity())[0] - Utils.dip2px(20)) * 3 / 5f);
		tvNewVisit = (TextView) header.findViewById(R.id.tvNewVisit);
		tvNewComment = (TextView) header.findViewById(R.id.tvNewComment);
		tvNewDate = (TextView) header.findViewById(R.id.tvNewDate);
		llBJZB = (LinearLayout) header.findViewById(R.id.llBJZB);
		llYRCF = (LinearLayout) header.findViewById(R.id.llYRCF);
		llZFMF = (LinearLayout) header.findViewById(R.id.llZFMF);
		llXLBG = (LinearLayout) header.findViewById(R.id.llXLBG);
		llXQJY = (LinearLayout) header.findViewById(R.id.llXQJY);
		llQZJY = (LinearLayout) header.findViewById(R.id.llQZJY);
		llHeader.setOnClickListener(this);
		llBJZB.setOnClickListener(this);
		llYRCF.setOnClickListener(this);
		llZFMF.setOnClickListener(this);
		llXLBG.setOnClickListener(this);
		llXQJY.setOnClickListener(this);
		llQZJY.setOnClickListener(this);
	}

	/**
	 * Rebuilds every page, adapter and list from channels; onResume calls it again after a channel
	 * change, which replaces the old adapters.
	 */
	private void initPager() {
		viewlist = new ArrayList<>();
		refreshLayouts = new ArrayList<>();
		adapters = new ArrayList<>();
		newsList = new ArrayList<>();
		for (final Channel c : channels) {
			final View pageChild = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_pager, null);
			final List<NewsModel.NewsBody.BaseNews> news = new ArrayList<>();
			// Channels outside USE_GET_LIST start with the items onSuccess cached under
			// "home_news" plus the channel id.
			if (!Contants.USE_GET_LIST.contains(c.getChannel_id())) {
				List<NewsModel.NewsBody.BaseNews> cached = (List<NewsModel.NewsBody.BaseNews>)
						PrefController.loadObject2("home_news", "home_news" + c.getChannel_id());
				if (cached != null) {
					news.addAll(cached);
				}
			}

			final NewsAdapter newsAdapter = new NewsAdapter(getActivity(), R.layout.list_item_news, news);
			newsAdapter.setType(c.getChannel_id());
			adapters.add(newsAdapter);
			newsList.add(news);
			PullToRefreshLayout refreshLayout = (PullToRefreshLayout) pageChild.findViewById(R.id.refreshLayout);
			final ListView list = (ListView) pageChild.findViewById(R.id.lvHome);
			// All pages share this fragment as their refresh listener, so each refresh acts on the
			// current typeId.
			refreshLayout.setOnRefreshListener(this);
			refreshLayouts.add(refreshLayout);
			if (!Contants.USE_GET_LIST.contains(c.getChannel_id())) {
				// The adapter calls back here to scroll to the top and reload.
				newsAdapter.setClickRefListener(new ClickRefPos() {
					@Override
					public void clickCallBack() {
						clickRefPos();
					}
				});
				if (c.getChannel_id().equals("0")) {
					list.addHeaderView(header);
				}
			}
			list.setAdapter(newsAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int pos = position;
					try {
						// the "0" channel list carries the header view at index 0
						if (c.getChannel_id().equals("0")) {
							pos = position - 1;
						}
						// The branches test the current typeId, not this page's channel; taps in
						// channel "1" do nothing.
						if (!typeId.equals("1")) {
							if (typeId.equals("0")) {
								// For channel "0", rows at or past change[0] move back by
								// change[1]. With setChangePos(3,1), tapping row 5 gives pos 4
								// after the header and then index 3.
								int[] change = ((NewsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getChangePos();
								if (pos >= change[0]) {
									pos = pos - change[1];
								}
							} else if (typeId.equals("2")) {
								// Uses the raw position, and opens only network URLs.
								String html5PlayUrl = news.get(position).html5PlayUrl;
								if (URLUtil.isNetworkUrl(html5PlayUrl))
									startActivity(new Intent(getActivity(), WebADActivity.class).putExtra("url", html5PlayUrl).putExtra("fromHome", true));
								return;
							}
							// Items with an empty detailLink do nothing. An empty openClass or "1"
							// opens the news detail, "2" opens the activity detail, "3" opens the
							// web page, and "4" does nothing.
							NewsModel.NewsBody.BaseNews baseNews = news.get(pos);
							if (!StringUtils.isEmpty(baseNews.detailLink)) {
								if (!StringUtils.isEmpty(baseNews.openClass)) {
									if (baseNews.openClass.equals("1")) {
										CollectModel.CollectBody.Collect collect = new CollectModel().new CollectBody().new Collect();
										collect.id = baseNews.newsId;
										collect.detailLink = baseNews.detailLink;
										collect.content = baseNews.content;
										collect.title = baseNews.newsTitle;
										List<String> picUrls = new ArrayList<>();
										// Pictures are copied only when present, so picurl is an
										// empty list rather than null.
										if (!(baseNews.newsPic == null || baseNews.newsPic.size() == 0)) {
											picUrls.addAll(baseNews.newsPic);
										}
										collect.picurl = picUrls;
										collect.comment = baseNews.comment;
										startActivity(new Intent(getActivity(), NewsDetailActivity.class).putExtra("collect", collect));
									} else if (baseNews.openClass.equals("2")) {
										FreeListModel.FreeListBody.FreeActive active = new FreeListModel().new FreeListBody().new FreeActive();
										active.activeId = baseNews.newsId;
										active.activeCloseTime = baseNews.activeCloseTime;
										active.activePic = baseNews.activePic;
										active.activeTitle = baseNews.newsTitle;
										active.content = baseNews.content;
										active.detailLink = baseNews.detailLink;
										startActivity(new Intent(getActivity(), ActiveDetailActivity.class).putExtra("active", active));
									} else if (baseNews.openClass.equals("3")) {
										startActivity(new Intent(getActivity(), WebADActivity.class)
												.putExtra("url", baseNews.detailLink).putExtra("fromHome", true));
									} else if (baseNews.openClass.equals("4")) {

									}
								} else {
									CollectModel.CollectBody.Collect collect = new CollectModel().new CollectBody().new Collect();
									collect.id = baseNews.newsId;
									collect.detailLink = baseNews.detailLink;
									collect.content = baseNews.content;
									collect.title = baseNews.newsTitle;
									List<String> picUrls = new ArrayList<>();
									if (!(baseNews.newsPic == null || baseNews.newsPic.size() == 0)) {
										picUrls.addAll(baseNews.newsPic);
									}
									collect.picurl = picUrls;
									collect.comment = baseNews.comment;
									startActivity(new Intent(getActivity(), NewsDetailActivity.class).putExtra("collect", collect));
								}
							}
						}
					} catch (Exception e) {
						// Index, cast or null failures end the tap without navigating.
						e.printStackTrace();
					}
				}
			});
			viewlist.add(pageChild);
		}
		// Pages are added in channel order, so the pager position equals the tab index and the
		// index into the parallel lists.
		HomePagerAdapter pagerAdapter = new HomePagerAdapter(viewlist);
		vpHome.setAdapter(pagerAdapter);
	}

	/**
	 * Scrolls the current page's list to the top, then reloads unless fromActivityResult is set. A
	 * failure to find the list does not stop the reload.
	 */
	public void clickRefPos() {
		try {
			ListView lv = (ListView) ((HomePagerAdapter) vpHome.getAdapter()).getPrimaryItem().findViewById(R.id.lvHome);
			lv.setSelection(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!fromActivityResult)
			refreshListData();
	}

	/**
	 * The URL is BASE_URL plus the iFace of the config entry whose channelId matches typeId. With
	 * no match no endpoint name matches, only typeId is sent and urlLike keeps its old value.
	 */
	private void getNewsResponse() {
		((BaseActivity) getActivity()).showProgressDialog();
		Body body = new Body();
		body.put("typeId", typeId);
		String url = HttpApiContants.BASE_URL;
		for (ChannelConfigModel.ChannelConfig.ChnConfig chnConfig : PrefController.getConfig().getBody().config) {
			if (chnConfig.channelId.equals(typeId)) {
				url += chnConfig.iFace + ".php";
				break;
			}
		}
		System.out.println("url =====>> " + url);
		// getList and getVideoList page by the beginNum cursor in steps of 10; getNewsList pages
		// by page number.
		if (url.contains("getList")) {
			urlLike = "getList";
			body.put("beginNum", beginNum);
			body.put("amount", 10);
		} else if (url.contains("getNewsList")) {
			urlLike = "getNewsList";
			body.put("typeId", typeId);
			body.put("page", page);
			// Read tags are sent only for channel "0" with a logged-in account, and only when
			// non-empty.
			if ("0".equals(typeId) && PrefController.getAccount() != null) {
				String userReadTagString = PrefController.getUserReadTagString(PrefController.getAccount().getBody().userId, 4);
				if (!TextUtils.isEmpty(userReadTagString)) {
					body.put("tags", userReadTagString);
				}
			}
		} else if (url.contains("getVideoList")) {
			urlLike = "getVideoList";
			body.put("beginNum", beginNum);
			body.put("amount", 10);
		}
		// Request code 0 routes the reply to case 0 in onSuccess.
		OKHttpClient.doPost(url, new BaseModel(body), this, 0);
	}

	private View initTabView(String text) {
		View indicatorview = LayoutInflater.from(getActivity()).inflate(R.layout.tab_empty, null);
		TextView tv = (TextView) indicatorview.findViewById(R.id.tabName);
		tv.setText(text);
		return indicatorview;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Static, so it outlives this fragment. The first non-empty getNewsList refresh only sets it,
	 * and later ones show the toast.
	 */
	public static boolean isShowToast = false;

	@Override
	public void onSuccess(String result, int reqCode) {
		super.onSuccess(result, reqCode);
		try {
			// Both spinners are stopped on the current tab, whichever one was running.
			refreshLayouts.get(tabHost.getCurrentTab()).refreshFinish(0);
			refreshLayouts.get(tabHost.getCurrentTab()).loadmoreFinish(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			((BaseActivity) getActivity()).dismissProgressDialog();
			switch (reqCode) {
				case 0:
					// The reply goes to the lists of the pager page current now, not necessarily
					// the page that made the request.
					NewsAdapter adapter = adapters.get(vpHome.getCurrentItem());
					List<NewsBody.BaseNews> news = newsList.get(vpHome.getCurrentItem());
					NewsModel model = new Gson().fromJson(result, NewsModel.class);
					adapter.setUrlLike(urlLike);
					try {
						for (NewsBody.BaseNews myNews : model.getBody().news) {
							// Each new item gets the reply's body-level readTime.
							myNews.readTime = model.getBody().readTime;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// When adShow is "1", items with mood "2" or "3" are removed from the
						// existing list before the merge; an exception ends the pass, keeping
						// earlier removals.
						if (model.getBody().adShow.equals("1")) {
							for (Iterator<NewsBody.BaseNews> iterator = news.iterator(); iterator.hasNext(); ) {
								NewsBody.BaseNews baseNew = iterator.next();
								if (baseNew.mood.equals("2") || baseNew.mood.equals("3")) {
									iterator.remove();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// page 1 means a first load or refresh, so new items go in front.
					if (page == 1) {
						if (urlLike.equals("getNewsList") && news.size() > 0) {
							try {
								if (isShowToast)
									ToastCtrl.getInstance().showTopToast("又为您推荐了" + (model.getBody().news.size()) + "篇新内容", R.style.Lite_Animation_Toast);
								else
									isShowToast = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// For channel "0": if the first reply item is the topId story, it fills
						// the header, leaves the reply, and changePos becomes (0,0); otherwise the
						// header hides and changePos (3,1) feeds the click offset. An empty reply
						// throws here, and nothing is merged.
						if (typeId.equals("0")) {
							NewsBody.BaseNews one = model.getBody().news.get(0);
							if (one.newsId.equals(model.getBody().topId)) {
								llHeader.setVisibility(View.VISIBLE);
								llHeader.setTag(one);
								tvNewsTitle.setText(one.newsTitle);
								// Uses the first picture, and readTime when present, otherwise
								// newsCTime.
								PekingImageLoader.displayImage(one.newsPic.get(0), ivBigPic, R.mipmap.ic_place_h);
								tvNewVisit.setText(one.visit);
								tvNewComment.setText(one.comment);
								tvNewDate.setText(Utils.getPastTime(StringUtils.isEmpty(one.readTime) ? one.newsCTime : one.readTime));
								model.getBody().news.remove(0);
								adapter.setHasTop(true);
								adapter.setChangePos(0, 0);
							} else {
								llHeader.setVisibility(View.GONE);
								adapter.setHasTop(false);
								adapter.setChangePos(3, 1);
							}
						} else {
							try {
								// Marks the top story and drops the old copy at the head of the
								// list, so a repeated top item is not shown twice.
								if (urlLike.equals("getNewsList") && model.getBody().news.get(0).newsId.equals(model.getBody().topId)) {
									adapter.setIsHasTop(true);
									if (news.size() != 0 && news.get(0).newsId.equals(model.getBody().news.get(0).newsId)) {
										news.remove(0);
									}
								} else
									adapter.setIsHasTop(false);
							} catch (Exception e) {
								e.printStackTrace();
							}
							adapter.setChangePos(0, 0);
							// USE_GET_LIST channels replace their content on refresh instead of
							// adding to it.
							if (Contants.USE_GET_LIST.contains(typeId))
								news.clear();
						}
						// refPos is the number of new items; 10 new items gives 10.
						adapter.setRefPos(model.getBody().news.size());
						news.addAll(0, model.getBody().news);
					} else {
						try {
								if (!urlLike.equalsIgnoreCase("getList")) {
									for (NewsBody.BaseNews myNews : model.getBody().news) {
										// Later pages outside getList get a readTime 60, 120 or
										// 180 seconds before the readTime of the last existing
										// item, drawn anew for each item.
										myNews.readTime = "" + (Long.parseLong(news.get(news.size() - 1).readTime) - (new Random().nextInt(3) + 1) * 60);
									}
								}
						} catch (Exception e) {
							e.printStackTrace();
						}
						news.addAll(model.getBody().news);
					}
					// Only the first 50 items are cached; with 73 items, items 0 to 49 are stored
					// for initPager to load next time.
					if (!Contants.USE_GET_LIST.contains(typeId)) {
						if (news.size() > 50) {
							List<NewsBody.BaseNews> toCache = new ArrayList<>();
							for (int i = 0; i < 50; i++) {
								toCache.add(news.get(i));
							}
							PrefController.storageObject(toCache, "home_news", "home_news" + typeId);
						} else {
							PrefController.storageObject(news, "home_news", "home_news" + typeId);
						}
					}
					try {
						if (Contants.USE_GET_LIST.contains(typeId)) {
							// Both branches set the cursor to the last item's newsCTime; a parse
							// failure keeps the old beginNum.
							beginNum = Long.parseLong(news.get(news.size() - 1).newsCTime);
						} else {
							beginNum = Long.parseLong(news.get(news.size() - 1).newsCTime);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Notify only after all changes to the shared list.
					adapter.notifyDataSetChanged();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tabs come from ChannelManage.getUserChannel("1"). The host is 70dp per channel wide, so 8
	 * channels take 560dp. Tabs are cleared first, so a rebuild in onResume does not duplicate
	 * them.
	 */
	private void initTab() {
		channels = ChannelManage.getManage().getUserChannel("1");
		tabHost.getLayoutParams().width = Utils.dip2px(70) * channels.size();
		tabHost.clearAllTabs();
		for (Channel channel : channels) {
			tabHost.addTab(tabHost.newTabSpec(channel.getName()).setIndicator(initTabView(channel.getName())), EmptyFragment.class, null);
		}
	}

	private void refreshListData() {
		page = 1;
		beginNum = 0;
		// bump the stored page counter kept per channel and user
		PrefController.sharedPref("Peking_cache").edit().putInt(typeId + (PrefController.getAccount() != null ? PrefController.getAccount().getBody().userId : ""), PrefController.sharedPref("Peking_cache").getInt(typeId + (PrefController.getAccount() != null ? PrefController.getAccount().getBody().userId : ""), 1) + 1).commit();
		getNewsResponse();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivAddChannel:
				// Request code 101; the result only sets selTab in onActivityResult.
				startActivityForResult(new Intent(getActivity(), ChannelAdminActivity.class), 101);
				break;
			case R.id.llBJZB:
				startActivity(new Intent(getActivity(), LiveListActivity.class));
				break;
			case R.id.llYRCF:
				// The five shortcut rows open InformationActivity with types 2 to 6.
				startActivity(new Intent(getActivity(), InformationActivity.class).putExtra("type", 2));
				break;
			case R.id.llZFMF:
				startActivity(new Intent(getActivity(), InformationActivity.class).putExtra("type", 3));
				break;
			case R.id.llXLBG:
				startActivity(new Intent(getActivity(), InformationActivity.class).putExtra("type", 4));
				break;
			case R.id.llXQJY:
				startActivity(new Intent(getActivity(), InformationActivity.class).putExtra("type", 5));
				break;
			case R.id.llQZJY:
				startActivity(new Intent(getActivity(), InformationActivity.class).putExtra("type", 6));
				break;
			case R.id.llHeader:
				try {
					// The tag is set in onSuccess; before that it is null and the access throws,
					// and the exception is caught.
					final NewsBody.BaseNews headerNews = (NewsBody.BaseNews) v.getTag();
					CollectModel.CollectBody.Collect collect = new CollectModel().new CollectBody().new Collect();
					collect.id = headerNews.newsId;
					collect.detailLink = headerNews.detailLink;
					collect.content = headerNews.content;
					collect.title = headerNews.newsTitle;
					List<String> picUrls = new ArrayList<>();
					if (!(headerNews.newsPic == null || headerNews.newsPic.size() == 0)) {
						picUrls.addAll(headerNews.newsPic);
					}
					collect.picurl = picUrls;
					collect.comment = headerNews.comment;
					startActivity(new Intent(getActivity(), NewsDetailActivity.class).putExtra("collect", collect));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Text size is applied again on every resume.
		if (tvNewsTitle != null) {
			tvNewsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_nor, 2));
		}
		// When the public changeTab flag is set, tabs and pages are rebuilt from the current
		// channels.
		if (changeTab) {
			changeTab = false;
			initTab();
			initPager();
			// The 100ms delay lets the new tabs settle. Selecting selTab goes through onTabChanged
			// and onPageSelected and reloads that channel; 0 means stay on the first tab.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (selTab != 0) {
						fromActivityResult = false;
						tabHost.setCurrentTab(selTab);
						selTab = 0;
					}
				}
			}, 100);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public static boolean changeTab = false;
	/**
	 * Set on any activity result. It stops the adapter callback from reloading until a page change
	 * clears it.
	 */
	public static boolean fromActivityResult = false;

	@Override
	public void onPause() {
		super.onPause();

		JCVideoPlayer.releaseAllVideos();
	}

	@Override
	public void onError(Exception e, int reqCode) {
		// Only the spinners are stopped; the list data stays as it was.
		super.onError(e, reqCode);
		try {
			refreshLayouts.get(tabHost.getCurrentTab()).refreshFinish(0);
			refreshLayouts.get(tabHost.getCurrentTab()).loadmoreFinish(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		super.onRefresh(pullToRefreshLayout);
		refreshListData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		super.onLoadMore(pullToRefreshLayout);
		// Reads the stored counter (default 1), adds one, stores it and requests. beginNum is not
		// reset, so cursor endpoints continue after the last item.
		page = PrefController.sharedPref("Peking_cache").getInt(typeId + (PrefController.getAccount() != null ? PrefController.getAccount().getBody().userId : ""), 1);
		page++;
		PrefController.sharedPref("Peking_cache").edit().putInt(typeId + (PrefController.getAccount() != null ? PrefController.getAccount().getBody().userId : ""), page).commit();
		getNewsResponse();
	}

	private int selTab = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Set before the result code is checked, so a cancelled return also holds off the reload.
		fromActivityResult = true;

		if (resultCode == Activity.RESULT_OK) {
			try {
				// Tab index to select after the delayed rebuild in onResume; 0 if the extra is
				// absent.
				selTab = data.getIntExtra("selTab", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callback NewsAdapter invokes; here it is wired to clickRefPos.
	 */
	public interface ClickRefPos {
		void clickCallBack();
	}
}

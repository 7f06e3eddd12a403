/*
 * Shows a pull-to-refresh news list in one of two modes: the configured must-read channel
 * (listType equals MUST_READ) or keyword search results (any other listType). getResponse is the
 * single request path; the search key, pull-to-refresh and load-more all call it. onSuccess merges
 * each reply into the shared news list and advances the paging cursors beginNum and page. A
 * beginNum of 0 marks a fresh list, so the reply replaces the old items instead of appending.
 * Tapping an item copies its fields into a Collect and opens NewsDetailActivity.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.NewsAdapter;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.ChannelConfigModel;
import com.daldavan.pekinghandline.model.CollectModel;
import com.daldavan.pekinghandline.model.NewsModel;
import com.daldavan.pekinghandline.model.SearchNewsModel;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.widget.pulltorefresh.PullToRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    /**
     * The listType intent value that selects must-read mode. An absent extra gives 0, which means
     * search.
     */
    public static final int MUST_READ = 3;

    private ListView lvNews;
    private NewsAdapter adapter;
    private EditText etSearch;
    private PullToRefreshLayout refreshLayout;
    private ImageView ivClear;
    private List<NewsModel.NewsBody.BaseNews> news;
    private int listType;// 列表类型：必读 or 搜索
    /**
     * The paging cursor. 0 starts from the top; after each non-empty reply it becomes the parsed
     * newsCTime of the last item in the list.
     */
    private long beginNum = 0;
    /**
     * Counts successful replies since the last refresh. Only the getNewsList endpoint sends it.
     */
    private int page = 0;
    private ChannelConfigModel.ChannelConfig.ChnConfig mustRead;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void getResponse() {
        switch (listType) {
            case MUST_READ:
                // With no must-read channel configured, the pull spinners are stopped and nothing
                // is sent.
                if (mustRead == null) {
                    refreshLayout.refreshFinish(0);
                    refreshLayout.loadmoreFinish(0);
                    return;
                }
                showProgressDialog();
                Body body = new Body();
                body.put("typeId", mustRead.channelId);
                // The endpoint comes from the channel's iFace, and substrings of the URL pick the
                // paging keys. For example, iFace "getNewsList" sends typeId and page, while
                // "getList" or "getVideoList" send beginNum with an amount of 10. Any other name
                // sends only typeId.
                String url = HttpApiContants.BASE_URL + mustRead.iFace + ".php";
                System.out.println("url =====>> " + url);
                if (url.contains("getList")) {
                    body.put("beginNum", beginNum);
                    body.put("amount", 10);
                } else if (url.contains("getNewsList")) {
                    body.put("typeId", mustRead.channelId);
                    body.put("page", page);
                } else if (url.contains("getVideoList")) {
                    body.put("beginNum", beginNum);
                    body.put("amount", 10);
                }
                OKHttpClient.doPost(url, new BaseModel(body), this, 0);
                break;
            default:
                // 限制0.5秒以内连续点击按钮
                if (!searchLocked) {
                    searchLocked = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchLocked = false;
                        }
                    }, 500);
                    showProgressDialog();
                    body = new Body();
                    body.put("typeId", "1");
                    body.put("beginNum", beginNum);
                    body.put("amount", 10);
                    body.put("words", etSearch.getText().toString());
                    OKHttpClient.doPost(HttpApiContants.SEARCH_LIST_URL, new BaseModel(body), this, 0);
                } else {
                    // A pull within the half second sends nothing, so its spinner stops here.
                    refreshLayout.refreshFinish(0);
                    refreshLayout.loadmoreFinish(0);
                }
                break;
        }
    }

    private void init() {
        // The mode is read before anything else, because the layout and title branch on it.
        listType = getIntent().getIntExtra("listType", 0);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_search, null);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        LinearLayout ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        lvNews = (ListView) view.findViewById(R.id.lvNews);
        addToBase(view);
        if (listType != MUST_READ) {
            initAction(1, "搜索", "首页");
            ll_search.setVisibility(View.VISIBLE);
            etSearch = (EditText) view.findViewById(R.id.etSearch);
            ivClear = (ImageView) view.findViewById(R.id.ivClear);
            ivClear.setOnClickListener(this);
            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A new search starts from the top by resetting beginNum, which makes
                    // onSuccess clear the old results. page is left as is, since search requests
                    // never send it.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        beginNum = 0;
                        lvNews.setSelection(0);
                        getResponse();
                        return true;
                    }
                    return false;
                }
            });
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (etSearch.getText().length() > 0)
                        ivClear.setVisibility(View.VISIBLE);
                    else
                        ivClear.setVisibility(View.GONE);
                }
            });
        } else {
            // Must-read mode fetches right away; search mode waits for the user to submit a query.
            mustRead = PrefController.getConfig().getBody().must;
            if (mustRead != null)
                initAction(1, mustRead.channelName, "首页");
            else
                initAction(1, "", "首页");
            ll_search.setVisibility(View.GONE);
            getResponse();
        }
        news = new ArrayList<>();
        adapter = new NewsAdapter(this, R.layout.list_item_news, news);
        lvNews.setAdapter(adapter);
        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Collect is an inner class, so it is built through enclosing CollectModel and
                    // CollectBody instances. Its comment is never set, so the detail screen hides
                    // its comment bubble.
                    CollectModel.CollectBody.Collect collect =
                            (new CollectModel()).new CollectBody().new Collect();
                    NewsModel.NewsBody.BaseNews thisNews = news.get(position);
                    collect.id = thisNews.newsId;
                    collect.detailLink = thisNews.detailLink;
                    collect.content = thisNews.content;
                    collect.title = thisNews.newsTitle;
                    collect.picurl = thisNews.newsPic;
                    startActivity(new Intent(SearchActivity.this, NewsDetailActivity.class)
                            .putExtra("title", listType == MUST_READ ?
                                    (mustRead != null ? mustRead.channelName : "") : "搜索")
                            .putExtra("collect", collect));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivClear:
                etSearch.setText(null);
                break;
        }
    }

    /**
     * Set by a search request and cleared by the delayed runnable in getResponse.
     */
    private boolean searchLocked = false;

    @Override
    public void onSuccess(String response, int type) {
        super.onSuccess(response, type);
        try {
            // Spinners and the progress dialog are stopped before parsing, so a reply that fails
            // to parse still ends the loading state.
            dismissProgressDialog();
            try {
                refreshLayout.refreshFinish(0);
                refreshLayout.loadmoreFinish(0);
            } catch (Exception err) {
                err.printStackTrace();
            }

            SearchNewsModel model = new Gson().fromJson(response, SearchNewsModel.class);
            // beginNum 0 marks a refresh or new search, so old items are cleared before the reply
            // is added.
            if (beginNum == 0)
                news.clear();
            List<NewsModel.NewsBody.BaseNews> data = model.getBody().news;
            if (data != null && data.size() > 0) {
                news.addAll(data);
                try {
                    // If the last item's newsCTime does not parse, beginNum keeps its old value
                    // and the next load-more asks for the same point again.
                    beginNum = Long.parseLong(news.get(news.size() - 1).newsCTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (news.size() == 0)
                ToastCtrl.getInstance().showToast(0, MUST_READ == listType ? "暂无相关的数据" : "暂无您搜索的数据");

            // page advances on every successful reply, even an empty one.
            page++;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e, int type) {
        // Only the pull spinners are stopped here.
        super.onError(e, type);
        try {
            refreshLayout.refreshFinish(0);
            refreshLayout.loadmoreFinish(0);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        super.onRefresh(pullToRefreshLayout);
        // A refresh resets both cursors, so onSuccess replaces the list.
        beginNum = 0;
        page = 0;
        getResponse();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        super.onLoadMore(pullToRefreshLayout);
        // Load-more keeps the cursors from the last reply, so it continues after the last item
        // shown.
        getResponse();
    }
}

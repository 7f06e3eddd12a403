/*
 * Lists the user's saved items in three tabs (news, activities and tips), pages through them with
 * pull-to-refresh and load-more, and deletes selected items. getCollectResponse posts a list
 * request tagged 0 and removeCollect posts one delete request tagged 1. onSuccess and onError
 * receive both tags, so the fields type, beginNum, remove and removeCollect carry state between a
 * request and its reply. A multi-item delete runs as a chain in which each successful reply sends
 * the next delete, and the chain ends with a fresh reload of the first page.
 */
package com.daldavan.pekinghandline.ui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.CollectAdapter;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.CollectModel;
import com.daldavan.pekinghandline.model.CollectModel.CollectBody.Collect;
import com.daldavan.pekinghandline.model.FreeListModel;
import com.daldavan.pekinghandline.model.FreeListModel.FreeListBody.FreeActive;
import com.daldavan.pekinghandline.ui.activity.ActiveDetailActivity;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.ui.activity.NewsDetailActivity;
import com.daldavan.pekinghandline.utils.widget.pulltorefresh.PullToRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseActivity {
    private CollectAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private ListView lvCollect;
    /**
     * list backs the adapter; removeCollect is the selection being deleted and is non-null only
     * while a delete chain runs.
     */
    private List<Collect> list, removeCollect;
    /**
     * Request type "1", "2" or "3", matching the news, activity and tip tabs and adapter types 0,
     * 1 and 2.
     */
    private String type = "1";
    private TextView tvEmpty;
    private RadioGroup rgCollect;
    /**
     * Paging cursor: 0 asks for the first page and otherwise holds the cTime of the last item
     * loaded.
     */
    private long beginNum = 0;
    private boolean isEdit = false;
    /**
     * Index in removeCollect of the delete currently waiting for its reply.
     */
    private int remove = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initAction(3, "收藏", "我的", "编辑");

        init();
        getCollectResponse();
    }


    private void init() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_collect, null);

        rgCollect = (RadioGroup) view.findViewById(R.id.rgCollect);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        lvCollect = (ListView) view.findViewById(R.id.lvCollect);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setText("您还没有收藏过新闻");

        addToBase(view);

        rgCollect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes final int id) {
                // Switching tabs leaves edit mode and empties the list at once; the new type,
                // empty text and reload run 100 ms later from a fresh cursor of 0.
                isEdit = false;
                tvRight.setText("编辑");
                list.clear();
                adapter.notifyDataSetChanged();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        beginNum = 0;
                        switch (id) {
                            case R.id.rbNews:
                                type = "1";
                                adapter.setType(0);
                                tvEmpty.setText("您还没有收藏过新闻");
                                break;
                            case R.id.rbActive:
                                type = "2";
                                adapter.setType(1);
                                tvEmpty.setText("您还没有收藏过活动");
                                break;
                            case R.id.rbDiscolse:
                                type = "3";
                                adapter.setType(2);
                                tvEmpty.setText("您还没有收藏过爆料");
                                break;
                        }
                        getCollectResponse();
                    }
                }, 100);
            }
        });

        list = new ArrayList<>();
        adapter = new CollectAdapter(this, R.layout.list_item_collect, list);
        lvCollect.setAdapter(adapter);
        lvCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // News items open their detail with the Collect stored as the row's tag,
                    // activity items are copied into a FreeActive for the activity detail, and tip
                    // items open nothing.
                    if (type.equals("1")) {
                        startActivity(new Intent(CollectActivity.this, NewsDetailActivity.class)
                                .putExtra("title", "收藏")
                                .putExtra("collect", (Collect) view.findViewById(R.id.llNewsOne).getTag()));
                    } else if (type.equals("2")) {
                        Collect collect = (Collect) view.findViewById(R.id.llNewsOne).getTag();
                        FreeActive freeActive = new FreeListModel().new FreeListBody().new FreeActive();
                        freeActive.activeId = collect.id;

                        // An item with no pictures throws here and is caught, so the activity
                        // opens with no picture.
                        try {
                            freeActive.activePic = collect.picurl.get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        freeActive.activeTitle = collect.title;
                        freeActive.content = collect.content;
                        freeActive.detailLink = collect.detailLink;
                        freeActive.activeCloseTime = collect.closeTime;

                        startActivity(new Intent(CollectActivity.this, ActiveDetailActivity.class)
                                .putExtra("active", freeActive));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for 10 items of the current type starting after beginNum; the reply arrives in
     * onSuccess with tag 0.
     */
    private void getCollectResponse() {
        showProgressDialog();

        Body body = new Body();
        body.put("type", type);
        body.put("beginNum", beginNum);
        body.put("amount", "10");
        OKHttpClient.doPost(HttpApiContants.GET_COLLECT_LIST, new BaseModel(body), this, 0);
    }

    /**
     * Deletes checkCollect one item per request, starting at index i. With 3 items selected,
     * onClick passes 0; each tag-1 reply calls back with 1 and then 2, and after the third reply
     * remove + 1 equals 3, so i becomes -1, which resets the cursor, ends the chain and reloads
     * page one. An empty or null selection just leaves delete mode.
     */
    private void removeCollect(List<Collect> checkCollect, int i) {
        if (checkCollect == null || checkCollect.size() == 0) {
            adapter.setDelAble(false);
            return;
        }
        // Only the first call of a chain shows the progress dialog and stores the selection; later
        // calls pass that same list back in.
        if (removeCollect == null) {
            showProgressDialog();
            this.removeCollect = checkCollect;
        }

        if (i == -1) {
            beginNum = 0;
            remove = 0;
            removeCollect = null;
            getCollectResponse();
        } else {
            this.remove = i;
            Body body = new Body();
            body.put("type", type);
            // optMood 2 with the item id and current type marks this item for removal on the
            // SET_COLLECT request.
            body.put("optMood", 2);
            body.put("infoId", checkCollect.get(i).id);
            OKHttpClient.doPost(HttpApiContants.SET_COLLECT, new BaseModel(body), this, 1);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvRight:
                // The right button toggles edit mode: the first press shows the checkboxes and
                // relabels the button "删除", the second press deletes whatever the adapter has
                // checked.
                if (isEdit) {
                    tvRight.setText("编辑");
                    removeCollect(adapter.getRemoveList(), 0);

                } else {
                    tvRight.setText("删除");
                    adapter.setDelAble(true);
                }
                isEdit = !isEdit;
                break;
        }
    }

    @Override
    public void onSuccess(String result, int tag) {
        super.onSuccess(result, tag);
        switch (tag) {
            // A list reply always leaves delete mode and stops both refresh animations before
            // parsing; a parse failure is passed on to onError.
            case 0:
                try {
                    adapter.setDelAble(false);
                    refreshLayout.refreshFinish(0);
                    refreshLayout.loadmoreFinish(0);
                } catch (Exception err) {
                    err.printStackTrace();
                }

                dismissProgressDialog();
                try {
                    CollectModel model = new Gson().fromJson(result, CollectModel.class);

                    // A first-page reply replaces the list and later pages append. An empty page
                    // leaves beginNum unchanged, so further load-more requests ask from the same
                    // point.
                    if (beginNum == 0) {
                        list.clear();
                    }
                    if (model.getBody().lists == null || model.getBody().lists.size() == 0) {
                    } else {
                        list.addAll(model.getBody().lists);
                        beginNum = Long.parseLong(list.get(list.size() - 1).cTime);
                    }

                    // The list layout is hidden whenever nothing is loaded.
                    if (list == null || list.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e, tag);
                }
                break;
            case 1:
                try {
                    // A successful delete moves to the next selected index, or to -1 after the
                    // last one so the list reloads.
                    removeCollect(removeCollect, remove + 1 < removeCollect.size() ? remove + 1 : -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(Exception e, int tag) {
        super.onError(e, tag);
        // a failed delete ends its chain: the next delete starts from its own selection
        removeCollect = null;
        dismissProgressDialog();
        try {
            adapter.setDelAble(false);
            refreshLayout.refreshFinish(0);
            refreshLayout.loadmoreFinish(0);
            e.printStackTrace();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout view) {
        super.onRefresh(view);
        adapter.setDelAble(false);
        beginNum = 0;
        getCollectResponse();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout view) {
        super.onLoadMore(view);
        adapter.setDelAble(false);
        getCollectResponse();
    }
}

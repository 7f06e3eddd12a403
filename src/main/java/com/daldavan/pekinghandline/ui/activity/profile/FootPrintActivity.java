/*
 * Shows the signed-in user's footprint list ten entries at a time and lets the user delete a
 * selection of them. getResponse posts a paging request as type 0. onSuccess then replaces or
 * extends list, which is the same list the adapter displays. Pull-to-refresh resets the paging
 * cursor, while load-more keeps it. In edit mode, the tvRight click hands the adapter's selection
 * to removeFootPrint. That method deletes entries one request at a time as type 1 and, once the
 * last delete succeeds, reloads from the first page.
 */
package com.daldavan.pekinghandline.ui.activity.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.FootPrintAdapter;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.FootPrintModel;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.widget.pulltorefresh.PullToRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FootPrintActivity extends BaseActivity {
    private ListView lvFootPrint;
    private PullToRefreshLayout refreshLayout;
    private TextView tvEmpty;
    private FootPrintAdapter adapter;
    private List<FootPrintModel.FootPrintBody.FootPrintNews> list;
    /**
     * Holds the selection being deleted. It is non-null only while a delete chain is running, and
     * onError clears it.
     */
    private List<FootPrintModel.FootPrintBody.FootPrintNews> removeNews;
    /**
     * Paging cursor sent as beginNum. A value of 0 asks for the first page and makes onSuccess
     * clear the list; any other value is the cTime of the last loaded entry.
     */
    private long beginNum = 0;
    private boolean isEdit = false;
    /**
     * Index within removeNews of the entry whose delete request is in flight.
     */
    private int remove = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(3, "足迹", "我的", "编辑");
        init();
        getResponse();
    }

    private void init() {
        View v = LayoutInflater.from(this).inflate(R.layout.activity_foot_print, null);
        refreshLayout = (PullToRefreshLayout) v.findViewById(R.id.refreshLayout);
        lvFootPrint = (ListView) v.findViewById(R.id.lvFootPrint);
        tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);
        tvEmpty.setText("您还没有在这里留下足迹哦");
        refreshLayout.setOnRefreshListener(this);
        addToBase(v);
        list = new ArrayList<>();
        adapter = new FootPrintAdapter(this, R.layout.list_item_foot_print, list);
        lvFootPrint.setAdapter(adapter);
    }

    private void getResponse() {
        showProgressDialog();
        Body body = new Body();
        // Reads userId from the stored account with no null check and no fallback id, so this
        // screen requires a signed-in user.
        body.put("userId",PrefController.getAccount().getBody().userId);
        body.put("beginNum",beginNum);
        body.put("amount",10);
        OKHttpClient.doPost(HttpApiContants.GETREVELATION, new BaseModel(body), this, 0);
    }

    /**
     * onClick calls this with position 0 to start a batch, and onSuccess calls it again with the
     * next index. A null or empty selection just leaves delete mode. Example: three selected
     * entries send deletes for indices 0, 1 and 2, then a call with position -1 resets the cursor
     * and reloads.
     */
    public void removeFootPrint(List<FootPrintModel.FootPrintBody.FootPrintNews> newses, int position) {
        if (newses == null || newses.size() == 0) {
            adapter.setDelAble(false);
            return;
        }
        // The progress dialog is shown only at the start of a batch, because removeNews stays set
        // for the later calls.
        if (removeNews == null) {
            showProgressDialog();
            removeNews = newses;
        }
        // -1 means every selected item has been deleted, so reload from the start
        if (position == -1) {
            beginNum = 0;
            remove = 0;
            removeNews = null;
            getResponse();
        } else {
            remove = position;
            Body body = new Body();
            body.put("columns", newses.get(position).columnId);
            body.put("subColumn", newses.get(position).subcolumn);
            body.put("infoId", newses.get(position).id);
            OKHttpClient.doPost(HttpApiContants.RELEASE_DEL, new BaseModel(body), this, 1);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvRight:
                // Leaving edit mode deletes whatever is selected; entering it only enables
                // selection in the adapter.
                if (isEdit) {
                    tvRight.setText("编辑");
                    removeFootPrint(adapter.getRemoveList(), 0);
                } else {
                    tvRight.setText("删除");
                    adapter.setDelAble(true);
                }
                isEdit = !isEdit;
                break;
        }
    }

    @Override
    public void onSuccess(String response, int type) {
        super.onSuccess(response, type);
        switch (type) {
            case 0:
                try {
                    dismissProgressDialog();
                    // Turning off delete mode here also covers the reload that ends a delete
                    // batch.
                    adapter.setDelAble(false);
                    try {
                        refreshLayout.refreshFinish(0);
                        refreshLayout.loadmoreFinish(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FootPrintModel model = new Gson().fromJson(response, FootPrintModel.class);
                    // A first-page response replaces the list, and later pages are appended to it.
                    if(beginNum == 0){
                        list.clear();
                    }
                    List<FootPrintModel.FootPrintBody.FootPrintNews> data = model.getBody().news;
                    if (data != null && data.size() != 0) {
                        list.addAll(data);
                        // the last item's time is the paging cursor for the next load
                        try{
                            beginNum = Long.parseLong(list.get(list.size() - 1).cTime);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Hides the whole refresh layout when there is nothing to show, and shows it
                    // again once entries arrive.
                    if(list == null || list.size() == 0){
                        refreshLayout.setVisibility(View.GONE);
                    }else {
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // items are deleted one request at a time; continue with the next one
                try {
                    if (remove + 1 < removeNews.size())
                        removeFootPrint(removeNews, remove + 1);
                    else
                        removeFootPrint(removeNews, -1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(Exception e, int type) {
        super.onError(e, type);
        // Clearing removeNews abandons a running delete batch. The remaining selected entries are
        // not deleted, the list is not reloaded, and the next batch starts afresh.
        removeNews = null;
        dismissProgressDialog();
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
        // Resetting the cursor makes the response replace the list rather than append to it.
        beginNum = 0;
        getResponse();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        super.onLoadMore(pullToRefreshLayout);
        // Keeps the current cursor, so the next page starts after the last loaded entry's cTime.
        getResponse();

    }
}

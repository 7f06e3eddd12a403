/*
 * Builds the services tab from a server-supplied catalog: each category gets a title, a
 * four-column grid of its services and a divider line, and tapping a service opens a built-in
 * screen or a web page. On first inflation the view is cached and the catalog is requested once as
 * type 1. onSuccess groups services by category in the server's category order and then calls
 * initViewAndData to lay out the groups. Item clicks read the tapped service from the clicked
 * grid's own adapter.
 */
package com.daldavan.pekinghandline.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.ServiceAdapter;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.server.ServiceModel;
import com.daldavan.pekinghandline.ui.activity.server.AirQualityActivity;
import com.daldavan.pekinghandline.ui.activity.server.LimitActivity;
import com.daldavan.pekinghandline.ui.activity.server.LunarActivity;
import com.daldavan.pekinghandline.ui.activity.server.WebActivity;
import com.daldavan.pekinghandline.utils.GsonUtil;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.widget.gridview.OtherGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ServerFragment extends BaseHandlerFragment implements AdapterView.OnItemClickListener {

    private View server;
    private LinearLayout llgvContain;
    /**
     * Category name to its services; insertion order follows oneTags, so categories are drawn in
     * server order.
     */
    private LinkedHashMap<String, List<ServiceModel.BodyBean.TagsBean>> names = new LinkedHashMap<>();
    /**
     * Adapters keyed by category, filled as each grid is built.
     */
    private ArrayMap<String, ServiceAdapter> mServiceAdapter = new ArrayMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (server == null) {
            server = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_server, null);
            // Clearing the container and both maps before the request keeps the reply from adding
            // to earlier groups.
            if (llgvContain != null) {
                llgvContain.removeAllViews();
            }
            names.clear();
            mServiceAdapter.clear();
            OKHttpClient.doPost(HttpApiContants.GET_SERVICE, new BaseModel(new Body()), this, 1);
        }
        return server;
    }

    private void initViewAndData() {
        // Only categories with at least one service get a title, a grid and a divider; empty
        // categories are skipped entirely.
        llgvContain = (LinearLayout) server.findViewById(R.id.gv_contain);
        for (String name : names.keySet()) {
            if (names.get(name) != null && names.get(name).size() > 0) {
                View title = LayoutInflater.from(getActivity()).inflate(R.layout.service_title, null);
                ((TextView) title.findViewById(R.id.tvTitle)).setText(name);
                llgvContain.addView(title);

                OtherGridView otherGridView = new OtherGridView(getActivity());
                otherGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                otherGridView.setHorizontalSpacing(Utils.dip2px(10));
                otherGridView.setVerticalSpacing(Utils.dip2px(10));
                otherGridView.setNumColumns(4);
                otherGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

                llgvContain.addView(otherGridView);

                View view = new View(getActivity());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                view.setBackgroundColor(getResources().getColor(R.color.gray_line));
                llgvContain.addView(view);

                //每个服务
                if (names.get(name) == null) {
                    names.put(name, new ArrayList<ServiceModel.BodyBean.TagsBean>());
                }
                ServiceAdapter adapter = new ServiceAdapter(getActivity(), R.layout.list_item_service, names.get(name));
                mServiceAdapter.put(name, adapter);
                otherGridView.setAdapter(adapter);
                otherGridView.setOnItemClickListener(this);
            }

        }
    }

    @Override
    public void onSuccess(String s, int type) {
        super.onSuccess(s, type);
        switch (type) {
            case 1:
                try {
                    ServiceModel serviceModel = GsonUtil.GsonToBean(s, ServiceModel.class);
                    List<String> oneTags = serviceModel.getBody().getOneTags();
                    List<ServiceModel.BodyBean.TagsBean> tags = serviceModel.getBody().getTags();
                    // Categories are created first, then each tag is appended to the list for its
                    // type; a tag whose type is not in oneTags is dropped. Example: oneTags [A, B]
                    // with tag types A, A, C gives A two services, B none (so not drawn), and C is
                    // left out.
                    for (String oneTag : oneTags) {
                        names.put(oneTag, new ArrayList<ServiceModel.BodyBean.TagsBean>());
                    }
                    for (ServiceModel.BodyBean.TagsBean tag : tags) {
                        List<ServiceModel.BodyBean.TagsBean> tagsBeanList = names.get(tag.getType());
                        if (tagsBeanList != null) {
                            tagsBeanList.add(tag);
                        }
                    }
                    initViewAndData();
                } catch (Exception e) {
                    // A parse failure or missing body is only logged, leaving the tab empty.
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter comes from the clicked grid, so one listener serves every category.
        ServiceAdapter adapter = (ServiceAdapter) parent.getAdapter();
        ServiceModel.BodyBean.TagsBean item = adapter.getItem(position);
        if (item.getName() != null) {
            // Three names open native screens; any other name opens its url in WebActivity titled
            // with the name, or shows a not-yet-available toast when the url is empty.
            switch (item.getName()) {
                case "PM2.5":
                    startActivity(new Intent(getActivity(), AirQualityActivity.class));
                    break;
                case "今日农历":
                    startActivity(new Intent(getActivity(), LunarActivity.class));
                    break;
                case "尾号限行":
                    startActivity(new Intent(getActivity(), LimitActivity.class));
                    break;
                default:
                    if (!TextUtils.isEmpty(item.getUrl())) {
                        startActivity(new Intent(getActivity(), WebActivity.class).putExtra("url", item.getUrl()).putExtra("title", item.getName()));
                    } else {
                        ToastCtrl.getInstance().showToast(0, "此功能暂不公开,请耐心等待");
                    }
                    break;
            }
        } else {
            // Services without a name still open a non-empty url; the title extra is then null.
            if (!TextUtils.isEmpty(item.getUrl())) {
                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("url", item.getUrl()).putExtra("title", item.getName()));
            } else {
                ToastCtrl.getInstance().showToast(0, "此功能暂不公开,请耐心等待");
            }
        }
    }
}

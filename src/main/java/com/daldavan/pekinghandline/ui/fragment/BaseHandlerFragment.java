/*
 * Base for the home tab fragments. On each resume it registers itself with the hosting activity,
 * when that activity implements BaseHandlerInterface. It gives empty defaults for the request
 * callbacks, refresh, load-more and refreshPic, so subclasses override only what they use.
 * onBackPressed is the only method they must implement.
 */
package com.daldavan.pekinghandline.ui.fragment;

import android.support.v4.app.Fragment;

import com.daldavan.pekinghandline.interfaces.BaseHandlerInterface;
import com.daldavan.pekinghandline.interfaces.PekingStringCallBack;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.widget.pulltorefresh.PullToRefreshLayout;

import java.io.File;

/**
 * 首页各个标签页的基类，和 BaseActivity 相对应；显示时告诉 Activity 当前选中的是哪一页
 */
public abstract class BaseHandlerFragment extends Fragment implements PekingStringCallBack, PullToRefreshLayout.OnRefreshListener {

    /**
     * @return true 表示已处理返回键
     */
    public abstract boolean onBackPressed();

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof BaseHandlerInterface) {
            ((BaseHandlerInterface) getActivity()).setSelectedFragment(this);
        }
    }

    public void refreshPic(File file) {
    }

    @Override
    public void onSuccess(String result, int reqCode) {
    }

    @Override
    public void onError(Exception e, int reqCode) {
        // Every request error shows the same toast, whatever the request code; subclasses override
        // this to react per request.
        ToastCtrl.getInstance().showToast(0, "网络错误");
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }
}

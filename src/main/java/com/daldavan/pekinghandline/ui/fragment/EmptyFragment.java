/*
 * Gives each channel tab a blank View built on the hosting activity, with no layout inflated and
 * no state kept.
 */
package com.daldavan.pekinghandline.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 频道标签对应的空白页，内容在 HomeFragment 的 ViewPager 里
 */
public class EmptyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }
}

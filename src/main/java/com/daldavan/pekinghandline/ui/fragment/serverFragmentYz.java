/*
 * Builds a grid of service shortcuts and opens a screen for whichever one is tapped. The root view
 * is inflated once and kept in a field, so later calls to onCreateView return the same view and
 * listeners are attached only once. Each tile's click reaches the single onClick, which switches
 * on the view id. Some tiles open native activities; the others open WebActivity with a "url"
 * extra and a "title" extra, one of them built by getBaiduMapUrl.
 */
package com.daldavan.pekinghandline.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.ui.activity.server.AirQualityActivity;
import com.daldavan.pekinghandline.ui.activity.server.LimitActivity;
import com.daldavan.pekinghandline.ui.activity.server.LunarActivity;
import com.daldavan.pekinghandline.ui.activity.server.WebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class serverFragmentYz extends BaseHandlerFragment implements View.OnClickListener {

    /**
     * Cached root view. It stays null until the first onCreateView and is reused afterwards.
     */
    private View server;


    private LinearLayout llEndNum;
    private LinearLayout llHotel;
    private LinearLayout llLunar;
    private LinearLayout llPM;
    private LinearLayout llSubway;
    private LinearLayout llTicket;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate and wire the tiles only on the first call. Calling init again would look up the
        // views and set the listeners a second time.
        if (server == null) {
            // The view is inflated with no parent, so the layout's root layout params are not
            // resolved against the container.
            server = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_server_yz, null);
            init();
        }
        return server;
    }

    /**
     * Looks up the six tile layouts in the cached root view and makes this fragment their click
     * listener. It needs server to be set already.
     */
    private void init() {
        llPM = (LinearLayout) server.findViewById(R.id.llPM);
        llLunar = (LinearLayout) server.findViewById(R.id.llLunar);
        llHotel = (LinearLayout) server.findViewById(R.id.llHotel);
        llSubway = (LinearLayout) server.findViewById(R.id.llSubway);
        llEndNum = (LinearLayout) server.findViewById(R.id.llEndNum);
        llTicket = (LinearLayout) server.findViewById(R.id.llTicket);

        llPM.setOnClickListener(this);
        llLunar.setOnClickListener(this);
        llHotel.setOnClickListener(this);
        llSubway.setOnClickListener(this);
        llEndNum.setOnClickListener(this);
        llTicket.setOnClickListener(this);
    }

    /**
     * Builds the transit page URL by putting the URL-encoded city name into the {0} placeholder of
     * a fixed template.
     */
    public static String getBaiduMapUrl() {
        String url = "http://map.baidu.com/mobile/webapp/index/index/qt=cur&wd={0}&from=maponline&tn=m01&ie=utf-8utf-8/tab=line";
        String cityName = null;
        try {
            // The city name is percent-encoded as UTF-8 bytes, so the non-ASCII text can sit in
            // the query string.
            cityName = URLEncoder.encode("北京市", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = url.replace("{0}", String.valueOf(cityName));
        return url;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each case starts an activity for one tile id. Clicks from views with other ids fall
        // through and do nothing.
        switch (v.getId()) {
            case R.id.llPM:
                startActivity(new Intent(getActivity(), AirQualityActivity.class));
                break;
            case R.id.llLunar:
                startActivity(new Intent(getActivity(), LunarActivity.class));
                break;
            case R.id.llHotel:
                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("url", "https://touch.qunar.com/hotel/").putExtra("title", "定旅店"));
                break;
            case R.id.llSubway:
                // Unlike the other web tiles, this URL is built at click time by getBaiduMapUrl
                // rather than given as a literal.
                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("url", getBaiduMapUrl()).putExtra("title", "地铁公交"));
                break;
            case R.id.llEndNum:
                startActivity(new Intent(getActivity(), LimitActivity.class));
                break;
            case R.id.llTicket:
                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("url", "http://m.ctrip.com/webapp/train/v2/index?from=http%3A%2F%2Fm.ctrip.com%2Fhtml5%2F#!/index").putExtra("title", "买车票"));
                break;
        }
    }
}

/*
 * Runs a three-page onboarding pager: an image, a page for submitting an invite code, and a page
 * for picking interest channels, with three dots marking the current page. init builds the pages
 * and sends their button clicks to onClick. onClick checks the input and posts a request through
 * OKHttpClient with tag 0 or 1. onSuccess parses the response head, picks a branch by that tag,
 * and either advances the pager or stores the chosen channels and opens HomeActivity. The
 * page-change listener shares oldPos across calls to move the focused dot.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.GuideChannelAdapter;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.widget.gridview.Channel;
import com.daldavan.pekinghandline.utils.widget.gridview.bean.ChannelManage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {

    private ViewPager vpGuide;
    /**
     * Pages in display order; GuideAdapter reads this list directly, so all three pages must be
     * added before the adapter is set.
     */
    private List<View> views;
    /**
     * Dot index matches page index; onPageSelected indexes this list by page position, so there
     * must be a dot for every page.
     */
    private List<View> dots;
    /**
     * Index of the dot currently drawn as focused; starts at 0 to match the first dot focused in
     * init.
     */
    private int oldPos = 0;
    private EditText etInviteNumber;
    private GridView gvChooseChannel;
    private GuideChannelAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(-1, "");
        init();
    }

    private void init() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_guide_page, null);
        vpGuide = (ViewPager) view.findViewById(R.id.vpGuide);

        dots = new ArrayList<>();
        dots.add(view.findViewById(R.id.dot_1));
        dots.add(view.findViewById(R.id.dot_2));
        dots.add(view.findViewById(R.id.dot_3));
        // The pager opens on page 0, so dot 0 starts focused, in step with oldPos.
        dots.get(0).setBackgroundResource(R.drawable.dot_focused);
        addToBase(view);

        views = new ArrayList<>();
        ImageView iv = new ImageView(this);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageResource(R.mipmap.pic_guide_one_yz);
        views.add(iv);

        view = LayoutInflater.from(this).inflate(R.layout.item_guid_two, null);
        ((TextView) view.findViewById(R.id.tvUserNum)).setText(getIntent().getStringExtra("num"));
        etInviteNumber = (EditText) view.findViewById(R.id.etInviteNumber);
        // The activity itself is the listener; onClick tells the buttons apart by view id.
        view.findViewById(R.id.btnConfirm).setOnClickListener(this);
        view.findViewById(R.id.btnNoNumPass).setOnClickListener(this);
        views.add(view);

        view = LayoutInflater.from(this).inflate(R.layout.item_guide_three, null);
        gvChooseChannel = (GridView) view.findViewById(R.id.gvChooseChannel);

        // Offers every stored channel; btnDone sends the checked subset, and onSuccess saves this
        // adapter's data list.
        adapter = new GuideChannelAdapter(this, R.layout.list_item_channel, ChannelManage.getManage().getAllChannel());
        gvChooseChannel.setAdapter(adapter);
        view.findViewById(R.id.btnDone).setOnClickListener(this);
        view.findViewById(R.id.btnPass).setOnClickListener(this);
        views.add(view);


        // Set only after all three pages exist, since getCount reads views.size().
        vpGuide.setAdapter(new GuideAdapter());
        vpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, a jump from page 0 to page 2 clears dot 0, focuses dot 2 and sets
                // oldPos to 2.
                dots.get(oldPos).setBackgroundResource(R.drawable.dot_normal);
                dots.get(position).setBackgroundResource(R.drawable.dot_focused);
                oldPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnConfirm:
                // The empty check runs before the length check, so each bad input shows one toast:
                // "abc" is rejected for length and "abcd" is accepted.
                if (StringUtils.isEmpty(etInviteNumber.getText().toString())) {
                    ToastCtrl.getInstance().showToast(0, "请输入邀请码");
                    break;
                }
                if (etInviteNumber.getText().length() < 4) {
                    ToastCtrl.getInstance().showToast(0, "请输入4位以上邀请码");
                    break;
                }
                Body body = new Body();
                body.put("invite", etInviteNumber.getText().toString());
                // Tag 0 routes the response to the invite branch of onSuccess.
                OKHttpClient.doPost(HttpApiContants.SET_INVITE_URL, new BaseModel(body), this, 0);
                break;
            case R.id.btnNoNumPass:
                // Moves to the channel page without sending or storing any invite code.
                vpGuide.setCurrentItem(vpGuide.getCurrentItem() + 1);
                break;
            case R.id.btnDone:
                Body body1 = new Body();
                String str = "";
                // For example, checked channels A and B build "A,B," and the trim below gives
                // "A,B"; with none checked the value sent is "".
                for (Channel channel : adapter.getCheckedChannels()) {
                    str += channel.getName() + ",";
                }
                // strip the trailing comma, if any channel was checked
                body1.put("infos", str.isEmpty() ? str : str.substring(0, str.length() - 1));
                // Tag 1 routes the response to the channel branch of onSuccess.
                OKHttpClient.doPost(HttpApiContants.SET_INTEREST_URL, new BaseModel(body1), this, 1);
                break;
            case R.id.btnPass:
                // Leaves without sending or saving any channel choice.
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(String result, int tag) {
        super.onSuccess(result, tag);
        try {
            JSONObject obj = new JSONObject(result);
            JSONObject head = obj.getJSONObject("head");
            switch (tag) {
                case 0://确认邀请码
                    if (head.getInt("error_code") == 0) {
                        // Stores the field text as it reads when the response arrives, not as it
                        // was when sent.
                        PrefController.storageParam("config", "invite", etInviteNumber.getText().toString());
                    } else {
                        ToastCtrl.getInstance().showToast(0, "邀请码确认失败，请重试");
                        break;
                    }
                    // Reached only on success, because the failure branch breaks before this line.
                    vpGuide.setCurrentItem(vpGuide.getCurrentItem() + 1);
                    break;
                case 1://确认感兴趣的频道
                    if (head.getInt("error_code") == 0) {
                        List<Channel> channels = adapter.getDataList();
                        // Deleting first makes the save replace the stored channels instead of
                        // adding to them.
                        ChannelManage.getManage().deleteAllChannel();
                        ChannelManage.getManage().saveChannel(channels);
                        startActivity(new Intent(this, HomeActivity.class));
                        finish();
                    } else {
                        ToastCtrl.getInstance().showToast(0, head.getString("error_msg"));
                    }
                    break;
            }
        } catch (Exception e) {
            // A response that fails to parse, or lacks head or error_code, is only logged, so the
            // user stays on the current page with no toast.
            e.printStackTrace();
        }
    }

    /**
     * Serves the prebuilt page views; instantiateItem adds the same instance each time, and
     * destroyItem removes it so it can be added again later.
     */
    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it is given.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }
    }
}

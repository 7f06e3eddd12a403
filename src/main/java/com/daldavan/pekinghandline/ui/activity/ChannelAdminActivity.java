/*
 * Lets the user move channels between a top grid of chosen channels and one grid per channel
 * group, and saves the result when the screen pauses. The group names come from stored
 * preferences. Each group gets its own OtherGridView and OtherAdapter, kept in two maps keyed by
 * that name. A tap in edit mode adds the channel to the destination adapter with visibility turned
 * off. After a short delay it flies a bitmap copy of the tapped cell to the destination's last
 * visible cell. When the animation ends it shows the destination again and removes the item from
 * the source. isMove blocks new taps while a move is running.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.ui.fragment.HomeFragment;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.widget.gridview.Channel;
import com.daldavan.pekinghandline.utils.widget.gridview.DragGrid;
import com.daldavan.pekinghandline.utils.widget.gridview.OtherGridView;
import com.daldavan.pekinghandline.utils.widget.gridview.adapter.DragAdapter;
import com.daldavan.pekinghandline.utils.widget.gridview.adapter.OtherAdapter;
import com.daldavan.pekinghandline.utils.widget.gridview.bean.ChannelManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelAdminActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set true as soon as an item click is accepted and cleared when the animation ends or when a
     * fixed channel was tapped; while true, onItemClick returns at once, so only one move can run
     * at a time.
     */
    boolean isMove = false;
    /**
     * Toggled by tvEditOrDel. It only changes how taps on the top grid behave: when false, such a
     * tap picks a tab instead of moving the channel. Taps on the group grids move channels either
     * way.
     */
    boolean canEdit = false;
    private TextView tvEditOrDel;
    private DragGrid dgvRecommend;
    private List<Channel> userChannels;
    /**
     * The order of these names sets both the on-screen order of the group grids and the order in
     * which groups are written back in onPause.
     */
    private List<String> names;
    private DragAdapter recommendAdapter;
    /**
     * Both maps are keyed by group name, but moves out of the top grid look them up by
     * channel.getType(), so every channel's type must equal one of the names or the lookup returns
     * null.
     */
    private Map<String, OtherAdapter> otherAdapterMap;
    private Map<String, OtherGridView> otherGridViewMap;
    private LinearLayout llChannel;
    private TextView tvFirstChannelName;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1, "频道管理", "首页");
        init();
    }

    private void init() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_channel_admin, null);
        tvEditOrDel = (TextView) view.findViewById(R.id.tvEditOrDel);
        dgvRecommend = (DragGrid) view.findViewById(R.id.dgvRecommend);
        tvFirstChannelName = (TextView) view.findViewById(R.id.tvFirstChannelName);
        llChannel = (LinearLayout) view.findViewById(R.id.llChannel);

        tvEditOrDel.setOnClickListener(this);
        addToBase(view);

        // Must run before the DragAdapter is built, because it is what fills userChannels.
        initChannelList();
        recommendAdapter = new DragAdapter(this, userChannels);
        dgvRecommend.setAdapter(recommendAdapter);
        //设置GRIDVIEW的ITEM的点击监听
        dgvRecommend.setOnItemClickListener(this);
    }

    private void initChannelList() {
        otherGridViewMap = new HashMap<>();
        otherAdapterMap = new HashMap<>();
        // The top grid gets the channels queried with "1"; channels moved into it are given
        // setSelected(1), and channels moved out get setSelected(0).
        userChannels = ChannelManage.getManage().getUserChannel("1");
        names = (List<String>) PrefController.loadObject2("Peking_cache", "channel_names");


        boolean isFirst = true;//第一组标题

        // The first name only relabels the title that already exists in the layout. Each later
        // name inflates a new title, so llChannel ends up as title, grid, title, grid and so on.
        for (String name : names) {
            if (isFirst) {
                tvFirstChannelName.setText(name);
                isFirst = false;
            } else {
                View titleView = LayoutInflater.from(this).inflate(R.layout.channel_title, null);
                ((TextView) titleView.findViewById(R.id.tvTitle)).setText(name);
                llChannel.addView(titleView);
            }
            //负责给gridview设置属性
            OtherGridView otherGridView = new OtherGridView(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            otherGridView.setLayoutParams(lp);
            // The tag holds the group name, so onItemClick can find this grid's adapter from
            // parent.getTag().
            otherGridView.setTag(name);
            otherGridView.setHorizontalSpacing(Utils.dip2px(10));
            otherGridView.setVerticalSpacing(Utils.dip2px(10));
            otherGridView.setNumColumns(4);
            otherGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // A new list is filled here, so the adapter keeps its own list rather than the one
            // returned by the query.
            List<Channel> dataSource = new ArrayList<>();
            dataSource.addAll(ChannelManage.getManage().getUserChannel("0", name));
            OtherAdapter otherAdapter = new OtherAdapter(this, dataSource);
            otherAdapterMap.put(name, otherAdapter);
            otherGridView.setAdapter(otherAdapter);
            // Every group grid shares this listener. Grids built in code are given no id, so
            // onItemClick sends them to its default branch.
            otherGridView.setOnItemClickListener(this);
            otherGridViewMap.put(name, otherGridView);
            llChannel.addView(otherGridView);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvEditOrDel:
                if (canEdit) {
                    tvEditOrDel.setText("排序或删除");
                } else {
                    tvEditOrDel.setText("完成");
                }
                // While editing, the button reads "完成"; when editing ends, it shows "排序或删除" again.
                canEdit = !canEdit;
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            HomeFragment.changeTab = true;
            // Stored channels are wiped and written again on every pause. Example: top grid
            // [A,B,C,D], group "x" holds [E], group "y" holds [F]; the saved list is
            // [A,B,C,D,E,F].
            ChannelManage.getManage().deleteAllChannel();
            List<Channel> reorder = new ArrayList<>();
            reorder.addAll(recommendAdapter.getChannnelLst());
            for (String name : names) {
                reorder.addAll(otherAdapterMap.get(name).getChannnelLst());
            }
            ChannelManage.getManage().saveChannel(reorder);

            //更新兴趣
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OKHttpClient.setInterest();
                }
            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

        // Ignores taps while a move animation is still running.
        if (isMove) {
            return;
        }
        isMove = true;
        switch (parent.getId()) {
            case R.id.dgvRecommend:
                // Outside edit mode, a tap returns the tapped position as "selTab" and closes the
                // screen.
                if(!canEdit){
                    setResult(RESULT_OK,new Intent().putExtra("selTab",position));
                    finish();
                    break;
                }
                // Positions 0 to 2 are fixed. isMove is cleared here because no animation will
                // follow to clear it.
                if (position < 3) {
                    // 前三个频道不可移动
                    isMove = false;
                } else {
                    // Snapshot of the tapped cell; this copy, not the cell itself, is what flies
                    // across the screen.
                    final ImageView moveUserImageView = getView(view);
                    if (moveUserImageView != null) {
                        TextView newTextView = (TextView) view.findViewById(R.id.tvName);
                        final int[] startLocation = new int[2];
                        newTextView.getLocationInWindow(startLocation);
                        final Channel channel = ((DragAdapter) parent.getAdapter()).getItem(position);//获取点击的频道内容
                        final OtherAdapter otherAdapter = otherAdapterMap.get(channel.getType());
                        final OtherGridView otherGridView = otherGridViewMap.get(channel.getType());
                        // This setVisible(false) is undone by setVisible(true) and
                        // notifyDataSetChanged in onAnimationEnd.
                        otherAdapter.setVisible(false);
                        //添加到最后一个
                        channel.setSelected(0);
                        otherAdapter.addItem(channel);
                        // The 50 ms delay gives the grid a chance to lay out the added cell before
                        // its window location is read as the end point.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int[] endLocation = new int[2];
                                    View otherLastView = otherGridView.getChildAt(otherGridView.getLastVisiblePosition());
                                    otherLastView.getLocationInWindow(endLocation); // 获取终点的坐标
                                    MoveAnim(moveUserImageView, startLocation, endLocation, channel, dgvRecommend);
                                    // This only marks the source item; recommendAdapter.remove()
                                    // takes it out when the animation ends.
                                    recommendAdapter.setRemove(position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 50L);
                    }
                }
                break;

            default:
                // The mirror case: a tap on a group grid moves the channel to the end of the top
                // grid, with no edit-mode check.
                final ImageView moveOtherImageView = getView(view);
                if (moveOtherImageView != null) {
                    TextView newTextView = (TextView) view.findViewById(R.id.tvName);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final Channel channel = ((OtherAdapter) parent.getAdapter()).getItem(position);//获取点击的频道内容
                    recommendAdapter.setVisible(false);
                    //添加到最后一个
                    channel.setSelected(1);
                    recommendAdapter.addItem(channel);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                View dgvLastView = dgvRecommend.getChildAt(dgvRecommend.getLastVisiblePosition());
                                dgvLastView.getLocationInWindow(endLocation);
                                // The tag is the group name set in initChannelList.
                                // onAnimationEnd, however, finds the source adapter by the
                                // channel's type, so the two must match.
                                String tag = (String) parent.getTag();
                                OtherGridView otherGridView = otherGridViewMap.get(tag);
                                OtherAdapter otherAdapter = otherAdapterMap.get(tag);
                                // Passing the group grid, which is not a DragGrid, steers
                                // onAnimationEnd into its branch that removes from the group and
                                // shows the top grid.
                                MoveAnim(moveOtherImageView, startLocation, endLocation, channel, otherGridView);
                                otherAdapter.setRemove(position);
                            } catch (Exception e) {

                            }
                        }
                    }, 50L);
                }
                break;
        }
    }

    /**
     * Puts the snapshot on a full-window overlay and translates it from startLocation to
     * endLocation over 300 ms. At the end it removes the overlay and picks the direction from
     * whether clickGridView is the DragGrid.
     */
    private void MoveAnim(View moveView, int[] startLocation, int[] endLocation, final Channel moveChannel,
                          final GridView clickGridView) {
        isMove = true;
        int[] initLocation = new int[2];
        moveView.getLocationInWindow(initLocation);
        final ViewGroup moveViewGroup = getMoveViewGroup();
        final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
        TranslateAnimation moveAnimation = new TranslateAnimation(
                startLocation[0], endLocation[0], startLocation[1],
                endLocation[1]);
        moveAnimation.setDuration(300L);
        AnimationSet moveAnimationSet = new AnimationSet(true);
        // The moved copy is not held at its end point; the overlay holding it is removed in
        // onAnimationEnd anyway.
        moveAnimationSet.setFillAfter(false);
        moveAnimationSet.addAnimation(moveAnimation);
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isMove = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                moveViewGroup.removeView(mMoveView);
                ((ViewGroup) getWindow().getDecorView()).removeView(moveViewGroup);
                OtherAdapter otherAdapter = otherAdapterMap.get(moveChannel.getType());
                // A DragGrid source means the channel left the top grid: the group adapter is
                // revealed and the top adapter drops its marked item. The else branch is the
                // reverse.
                if (clickGridView instanceof DragGrid) {
                    otherAdapter.setVisible(true);
                    otherAdapter.notifyDataSetChanged();
                    recommendAdapter.remove();
                } else {
                    recommendAdapter.setVisible(true);
                    recommendAdapter.notifyDataSetChanged();
                    otherAdapter.remove();
                }
                // Only here does a move finish and taps become possible again.
                isMove = false;
            }
        });
    }

    /**
     * Adds the view to the overlay and uses the left and top margins to place it at the given
     * window point, then returns the same view.
     */
    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * Adds a full-size LinearLayout to the window's decor view and returns it, so the caller can
     * remove it once the animation is done.
     */
    private ViewGroup getMoveViewGroup() {
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        moveLinearLayout.setLayoutParams(mLayoutParams);
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    /**
     * destroyDrawingCache first forces a fresh capture, so the bitmap matches the cell as it looks
     * now; the cache is switched off again once the bitmap has been made from it.
     */
    private ImageView getView(View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }
}

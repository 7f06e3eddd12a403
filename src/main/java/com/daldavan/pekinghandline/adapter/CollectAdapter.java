/*
 * Binds a user's collected items to list rows, choosing one of four row layouts by list type:
 * single-image or three-image news, activity, or author post. getHolder looks up the views of
 * every layout once per row view, and initData shows one layout and hides the rest for each item.
 * Delete mode is shared state: setDelAble or setType clears the checked positions and items, and
 * getRemoveList hands the checked items back. Clicks on share, join, comment, follow and chat
 * buttons open screens or send a follow request; onSuccess flips the item's follow flag and
 * redraws the list.
 */
package com.daldavan.pekinghandline.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.interfaces.PekingStringCallBack;
import com.daldavan.pekinghandline.model.CollectModel;
import com.daldavan.pekinghandline.model.FreeListModel;
import com.daldavan.pekinghandline.ui.activity.ActiveDetailActivity;
import com.daldavan.pekinghandline.ui.activity.CommentActivity;
import com.daldavan.pekinghandline.ui.activity.PicturePreviewActivity;
import com.daldavan.pekinghandline.ui.activity.profile.ChatActivity;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.ShareUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.res.ResLoader;
import com.meg7.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CollectAdapter extends PekingBaseAdapter<CollectModel.CollectBody.Collect> implements View.OnClickListener, PekingStringCallBack {
    /**
     * Overwritten by every getHolder and initData call, so it holds whichever row was built or
     * bound last.
     */
    private ViewHolder holder;
    /**
     * 0 selects the news layouts, 1 the activity layout and 2 the author post layout; with any
     * other value, initData only tags llNewsOne and changes no visibility.
     */
    private int type = 0;
    private boolean isDel = false;

    /**
     * Checked state per adapter position; an absent key reads as false, so unchecked rows need no
     * entry.
     */
    private SparseBooleanArray checkArr = new SparseBooleanArray();
    private Context context;
    /**
     * Checked items in the order they were ticked; this is the list getRemoveList returns.
     */
    private List<CollectModel.CollectBody.Collect> checkCollect;

    public CollectAdapter(Context context, int resource, List<CollectModel.CollectBody.Collect> lists) {
        super(context, resource, lists);
        this.context = context;
        checkCollect = new ArrayList<>();
    }

    /**
     * 列表类型
     *
     * @param type
     */
    public void setType(int type) {
        // Switching type turns off delete mode and drops all selections, because the stored
        // positions belonged to the previous list.
        this.type = type;
        setDelAble(false);
    }

    /**
     * 是否显示删除选择框
     *
     * @param isDel
     */
    public void setDelAble(boolean isDel) {
        // Clearing both selection stores and redrawing makes every checkbox come back unchecked,
        // or hidden when isDel is false.
        this.isDel = isDel;
        checkArr.clear();
        checkCollect.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取选中的list
     *
     * @return
     */
    public List<CollectModel.CollectBody.Collect> getRemoveList() {
        // Returns the live list, not a copy, so a later setDelAble call or checkbox change alters
        // what the caller holds.
        return checkCollect;
    }

    @Override
    protected PekingViewHolder getHolder(View view) {
        // Every row view carries the views of all four layouts, so initData can switch layout
        // without inflating a different view.
        holder = new ViewHolder();
        holder.llNewsOne = (LinearLayout) view.findViewById(R.id.llNewsOne);
        holder.tvNewsTitle = (TextView) view.findViewById(R.id.tvNewsTitle);
        holder.tvNewVisit = (TextView) view.findViewById(R.id.tvNewVisit);
        holder.tvNewComment = (TextView) view.findViewById(R.id.tvNewComment);
        holder.tvNewDate = (TextView) view.findViewById(R.id.tvNewDate);
        holder.ivNews = (ImageView) view.findViewById(R.id.ivNews);
        holder.cbNewsOne = (CheckBox) view.findViewById(R.id.cbNewsOne);

        holder.llNewsTwo = (LinearLayout) view.findViewById(R.id.llNewsTwo);
        holder.tvNewsTitleTwo = (TextView) view.findViewById(R.id.tvNewsTitleTwo);
        holder.ivPicOne = (ImageView) view.findViewById(R.id.ivPicOne);
        holder.ivPicTwo = (ImageView) view.findViewById(R.id.ivPicTwo);
        holder.ivPicThree = (ImageView) view.findViewById(R.id.ivPicThree);
        holder.tvNewVisitTwo = (TextView) view.findViewById(R.id.tvNewVisitTwo);
        holder.tvNewCommentTwo = (TextView) view.findViewById(R.id.tvNewCommentTwo);
        holder.tvNewDateTwo = (TextView) view.findViewById(R.id.tvNewDateTwo);
        holder.cbNewsTwo = (CheckBox) view.findViewById(R.id.cbNewsTwo);

        holder.llFree = view.findViewById(R.id.llFree);
        holder.ivFreePic = (ImageView) view.findViewById(R.id.ivFreePic);
        holder.tvFreeTitle = (TextView) view.findViewById(R.id.tvFreeTitle);
        holder.tvFreeTime = (TextView) view.findViewById(R.id.tvFreeTime);
        holder.tvFreeAddress = (TextView) view.findViewById(R.id.tvFreeAddress);
        holder.btnJoin = (TextView) view.findViewById(R.id.btnJoin);
        holder.btnShare = (TextView) view.findViewById(R.id.btnShare);
        holder.cbFree = (CheckBox) view.findViewById(R.id.cbFree);

        holder.llDisclose = (LinearLayout) view.findViewById(R.id.llDisclose);
        holder.civAvatar = (CircleImageView) view.findViewById(R.id.civAvatar);
        holder.tvName = (TextView) view.findViewById(R.id.tvName);
        holder.ivAttention = (ImageView) view.findViewById(R.id.ivAttention);
        holder.ivGoToChat = (ImageView) view.findViewById(R.id.ivGoToChat);
        holder.tvDiscloseTitle = (TextView) view.findViewById(R.id.tvDiscloseTitle);
        holder.tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        holder.ivDisclosePic = (ImageView) view.findViewById(R.id.ivDisclosePic);
        holder.tvDiscloseTime = (TextView) view.findViewById(R.id.tvDiscloseTime);
        holder.tvReport = (TextView) view.findViewById(R.id.tvReport);
        holder.tvCollect = (TextView) view.findViewById(R.id.tvCollect);
        holder.tvDiscloseComment = (TextView) view.findViewById(R.id.tvDiscloseComment);
        holder.tvDiscloseShare = (TextView) view.findViewById(R.id.tvDiscloseShare);
        holder.cbDisclose = (CheckBox) view.findViewById(R.id.cbDisclose);

        Drawable drawableCollect = ResLoader.getDrawable(R.mipmap.ic_star_uncheck);
        // setCompoundDrawables draws a drawable only within its own bounds, so each icon gets an
        // 11dp square first; without bounds it would have no size.
        drawableCollect.setBounds(0, 0, Utils.dip2px(11), Utils.dip2px(11));
        holder.tvCollect.setCompoundDrawables(drawableCollect, null, null, null);

        Drawable drawableComment = ResLoader.getDrawable(R.mipmap.ic_chat);
        drawableComment.setBounds(0, 0, Utils.dip2px(11), Utils.dip2px(11));
        holder.tvDiscloseComment.setCompoundDrawables(drawableComment, null, null, null);

        Drawable drawableShare = ResLoader.getDrawable(R.mipmap.ic_forward);
        drawableShare.setBounds(0, 0, Utils.dip2px(11), Utils.dip2px(11));
        holder.tvDiscloseShare.setCompoundDrawables(drawableShare, null, null, null);
        return holder;
    }

    @Override
    protected void initData(final CollectModel.CollectBody.Collect collect, PekingViewHolder holder, final int position) {
        // Assumes the holder was made by getHolder above, so the cast always matches.
        this.holder = (ViewHolder) holder;
        this.holder.llNewsOne.setTag(collect);
        if (type == 0) {
            this.holder.llFree.setVisibility(View.GONE);
            this.holder.llDisclose.setVisibility(View.GONE);
            // Fewer than three pictures uses the single-image layout: null or 0 hides the image, 1
            // or 2 show the first picture. Three or more uses the three-image layout with the
            // first three.
            if (collect.picurl == null || collect.picurl.size() < 3) {
                this.holder.llNewsOne.setVisibility(View.VISIBLE);
                this.holder.llNewsTwo.setVisibility(View.GONE);
                if (collect.picurl == null || collect.picurl.size() == 0) {
                    this.holder.ivNews.setVisibility(View.GONE);
                } else {
                    this.holder.ivNews.setVisibility(View.VISIBLE);
                    //新闻列表
                    PekingImageLoader.displayImage(collect.picurl.get(0), this.holder.ivNews, R.mipmap.ic_place_h);
                }
                this.holder.tvNewsTitle.setText(collect.title);
                this.holder.tvNewsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_nor, 2));
                // Appending "" turns the number into a String, so the CharSequence overload of
                // setText is used rather than the resource-id one.
                this.holder.tvNewVisit.setText(collect.visit + "");
                this.holder.tvNewComment.setText(collect.comment);
                this.holder.tvNewDate.setText(Utils.getPastTime(collect.cTime));
                // The checkbox belongs to whichever news layout is shown, so each branch passes
                // its own.
                initCheckBox(this.holder.cbNewsOne, collect, position);
            } else {
                //新闻列表 - 三图
                this.holder.llNewsOne.setVisibility(View.GONE);
                this.holder.llNewsTwo.setVisibility(View.VISIBLE);
                this.holder.tvNewsTitleTwo.setText(collect.title);
                this.holder.tvNewsTitleTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_small, 2));
                PekingImageLoader.displayImage(collect.picurl.get(0), this.holder.ivPicOne, R.mipmap.ic_place_h);
                PekingImageLoader.displayImage(collect.picurl.get(1), this.holder.ivPicTwo, R.mipmap.ic_place_h);
                PekingImageLoader.displayImage(collect.picurl.get(2), this.holder.ivPicThree, R.mipmap.ic_place_h);
                this.holder.tvNewVisitTwo.setText(collect.visit + "");
                this.holder.tvNewCommentTwo.setText(collect.comment);
                this.holder.tvNewDateTwo.setText(Utils.getPastTime(collect.cTime));
                initCheckBox(this.holder.cbNewsTwo, collect, position);
            }
        } else if (type == 1) {
            // Activity rows show only llFree.
            this.holder.llNewsOne.setVisibility(View.GONE);
            this.holder.llNewsTwo.setVisibility(View.GONE);
            this.holder.llFree.setVisibility(View.VISIBLE);
            this.holder.llDisclose.setVisibility(View.GONE);
            //活动列表
            PekingImageLoader.displayImage(collect.picurl != null && collect.picurl.size() != 0 ? collect.picurl.get(0) : null,
                    this.holder.ivFreePic, R.mipmap.ic_place_v);
            this.holder.tvFreeTitle.setText(collect.title);
            this.holder.tvFreeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_big, 2));

            // beginTime and endTime are decimal seconds in strings, scaled to milliseconds;
            // "1500000000" becomes 1500000000000. A non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            this.holder.tvFreeTime.setText("时间：" + Utils.getDateToString(Long.parseLong(collect.beginTime) * 1000) + " 至 " +
                    Utils.getDateToString(Long.parseLong(collect.endTime) * 1000));
            // Address and time lines get a smaller text size than the title, set after the text.
            this.holder.tvFreeAddress.setText("地址：" + collect.addr);

            this.holder.tvFreeTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_smaller, 1));
            this.holder.tvFreeAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_smaller, 1));

            // The tag carries this row's item to onClick, which reads it back by view id.
            this.holder.btnJoin.setTag(collect);
            this.holder.btnShare.setTag(collect);
            // Share stays hidden in activity rows even though it still has a click handler.
            this.holder.btnShare.setVisibility(View.GONE);

            this.holder.btnJoin.setOnClickListener(this);
            this.holder.btnShare.setOnClickListener(this);
            initCheckBox(this.holder.cbFree, collect, position);
        } else if (type == 2) {
            // Author post rows show only llDisclose.
            this.holder.llNewsOne.setVisibility(View.GONE);
            this.holder.llNewsTwo.setVisibility(View.GONE);
            this.holder.llFree.setVisibility(View.GONE);
            this.holder.llDisclose.setVisibility(View.VISIBLE);

            PekingImageLoader.displayImage(collect.headPic, this.holder.civAvatar, R.mipmap.ic_avater_place);
            this.holder.tvName.setText(collect.username);
            //关注
            this.holder.ivAttention.setImageResource(collect.attention == 0 ? R.mipmap.ic_set_attention : R.mipmap.ic_has_attention);
            this.holder.tvDiscloseTitle.setText(HttpApiContants.GET_PLATE_NAME_MAPS.get(collect.subColumn) + collect.title);
            this.holder.tvDesc.setText(collect.content);
            this.holder.tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_small, 2));
            if (collect.picurl == null || collect.picurl.size() == 0) {
                this.holder.ivDisclosePic.setVisibility(View.GONE);
            } else {
                PekingImageLoader.displayImage(collect.picurl.get(0), this.holder.ivDisclosePic, R.mipmap.ic_place_h);
                // Only the first picture is shown, but the preview opens at index 0 with the whole
                // URL list.
                this.holder.ivDisclosePic.setVisibility(View.VISIBLE);
                this.holder.ivDisclosePic.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, PicturePreviewActivity.class)
                                .putExtra("image_index", 0)
                                .putExtra("image_urls", new ArrayList<>(collect.picurl))
                        );
                    }
                });
            }
            this.holder.tvDiscloseTime.setText(Utils.getPastTime(collect.cTime));
            // Collect, comment and share counts are passed straight to setText as they are stored.
            this.holder.tvCollect.setText(collect.collect);

            this.holder.tvDiscloseComment.setText(collect.comment);
            this.holder.tvDiscloseShare.setText(collect.share);

            this.holder.tvReport.setTag(collect);
            this.holder.tvReport.setOnClickListener(this);

            this.holder.tvDiscloseComment.setTag(collect);
            this.holder.tvDiscloseComment.setOnClickListener(this);

            this.holder.tvDiscloseShare.setTag(collect);
            this.holder.tvDiscloseShare.setOnClickListener(this);

            this.holder.ivAttention.setTag(collect);
            // Uses a per-row listener rather than onClick, so it can capture this row's item and
            // position.
            this.holder.ivAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Body body = new Body();
                    // optMood 1 asks to follow an author not yet followed (attention 0), and 2
                    // asks to unfollow.
                    body.put("optMood", collect.attention == 0 ? 1 : 2);
                    body.put("author", collect.userId);
                    // Passes the row position along, and onSuccess uses its position argument to
                    // find the item whose flag it flips.
                    OKHttpClient.doPost(HttpApiContants.SET_ATTENTION, new BaseModel(body), CollectAdapter.this, position);
                }
            });

            this.holder.ivGoToChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chat needs a login first and then a followed author; with attention 0 the
                    // user gets a one-button dialog instead.
                    if (Utils.checkLogin(context, "请先登录,再使用此功能")) {
                        if (collect.attention == 0) {
                            Dialog dialog = Utils.createOneBtnDialog(context, "提示", "关注对方后,才可以聊天哦");
                            dialog.show();
                        } else {
                            context.startActivity(new Intent(context, ChatActivity.class)
                                    .putExtra("targetId", "bjtt" + collect.userId)
                                    .putExtra("targetAppKey", "")
                                    .putExtra("fromActivity", "收藏")
                                    .putExtra("convTitle", collect.username));
                        }
                    }
                }
            });
            initCheckBox(this.holder.cbDisclose, collect, position);
        }
    }

    /**
     * 初始化选择框
     *
     * @param checkBox
     * @param collect
     * @param position
     */
    private void initCheckBox(final CheckBox checkBox, final CollectModel.CollectBody.Collect collect, final int position) {
        // In delete mode the box is shown and restored from checkArr; otherwise it is hidden.
        if (isDel) {
            checkBox.setVisibility(View.VISIBLE);
            // Detaching the old listener first stops setChecked from counting a restored state as
            // a tick, which would add the item to checkCollect again.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checkArr.get(position));
        } else
            checkBox.setVisibility(View.GONE);
        // A listener is attached in both modes, keyed by this row's position and item.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking a box records the state and adds the item; unticking removes it, so
                // checkArr and checkCollect change together.
                checkArr.put(position, isChecked);
                if (isChecked) {
                    checkCollect.add(collect);
                } else {
                    checkCollect.remove(collect);
                }
            }
        });
    }

    /**
     * Holds the views of all four row layouts; initData shows the one that matches type.
     */
    private class ViewHolder extends PekingViewHolder {
        private LinearLayout llNewsOne;
        private TextView tvNewsTitle;
        private TextView tvNewVisit;
        private TextView tvNewComment;
        private TextView tvNewDate;
        private ImageView ivNews;
        private CheckBox cbNewsOne;

        private LinearLayout llNewsTwo;
        private CheckBox cbNewsTwo;
        private TextView tvNewsTitleTwo;
        private ImageView ivPicOne;
        private ImageView ivPicTwo;
        private ImageView ivPicThree;
        private TextView tvNewVisitTwo;
        private TextView tvNewCommentTwo;
        private TextView tvNewDateTwo;

        private View llFree;
        private ImageView ivFreePic;
        private TextView tvFreeTitle;
        private TextView tvFreeTime;
        private TextView tvFreeAddress;
        private TextView btnJoin;
        private TextView btnShare;
        private CheckBox cbFree;

        private LinearLayout llDisclose;
        private CircleImageView civAvatar;
        private TextView tvName;
        private ImageView ivAttention;
        private ImageView ivGoToChat;
        private TextView tvDiscloseTitle;
        private TextView tvDesc;
        private ImageView ivDisclosePic;
        private TextView tvDiscloseTime;
        private TextView tvReport;
        private TextView tvCollect;
        private TextView tvDiscloseComment;
        private TextView tvDiscloseShare;
        private CheckBox cbDisclose;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; each handled view got its row's item as a tag in initData.
        switch (v.getId()) {
            case R.id.btnShare:
            case R.id.tvDiscloseShare:
                CollectModel.CollectBody.Collect shareCollect = (CollectModel.CollectBody.Collect) v.getTag();
                // Shares the first picture when there is one, otherwise null, with title, content
                // and detail link.
                ShareUtils.oneKeyShare(context, shareCollect.picurl == null || shareCollect.picurl.size() == 0 ? null :
                        shareCollect.picurl.get(0), shareCollect.title, shareCollect.content, shareCollect.detailLink);
                break;
            case R.id.btnJoin:
                CollectModel.CollectBody.Collect joinCollect = (CollectModel.CollectBody.Collect) v.getTag();
                // FreeActive is a non-static inner class two levels deep, so it needs a
                // FreeListModel and a FreeListBody instance to be built.
                FreeListModel.FreeListBody.FreeActive active = new FreeListModel().new FreeListBody().new FreeActive();
                active.activeId = joinCollect.id;
                // If picurl is null or empty, get(0) throws; the exception is printed and
                // activePic keeps its default, while the other fields are still copied.
                try {
                    active.activePic = joinCollect.picurl.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                active.activeTitle = joinCollect.title;
                active.content = joinCollect.content;
                active.detailLink = joinCollect.detailLink;
                active.activeCloseTime = joinCollect.closeTime;
                context.startActivity(new Intent(context, ActiveDetailActivity.class).putExtra("active", active));
                break;
            case R.id.tvDiscloseComment:
                CollectModel.CollectBody.Collect discloseCollect = (CollectModel.CollectBody.Collect) v.getTag();
                // Opens the comment screen for this item with commentType "3".
                context.startActivity(new Intent(context, CommentActivity.class).putExtra("infoId", discloseCollect.id).putExtra("commentType", "3"));
                break;

        }
    }

    @Override
    public void onSuccess(String result, int position) {
        try {
            // Acts only when head.error_code is 0; other codes leave the item as it is.
            if (new JSONObject(result).getJSONObject("head").getInt("error_code") == 0) {
                if (this.getDataList().get(position).attention == 0) {
                    this.getDataList().get(position).attention = 1;
                    ToastCtrl.getInstance().showToast(0, "已关注");
                } else {
                    this.getDataList().get(position).attention = 0;
                    ToastCtrl.getInstance().showToast(0, "已取消关注");
                }
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Malformed JSON or an out-of-range position ends up here, and nothing changes.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e, int position) {

    }
}

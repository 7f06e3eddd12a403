/*
 * Binds each information post to a list row: author avatar and name, a follow button, the title
 * prefixed by its board name, the body text, one or three images, the time, and collect, comment,
 * share and report actions. getHolder finds the row views once and sizes the action icons, and
 * initData fills them and sets the listeners on every bind. Follow and collect requests are posted
 * through OKHttpClient. When head.error_code is 0, the item is changed in place and
 * notifyDataSetChanged makes the rows rebind. Report, comment and share clicks go through the
 * adapter's own onClick, which reads the post stored as the view's tag.
 */
package com.daldavan.pekinghandline.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.interfaces.PekingStringCallBack;
import com.daldavan.pekinghandline.model.InformationModel;
import com.daldavan.pekinghandline.ui.activity.CommentActivity;
import com.daldavan.pekinghandline.ui.activity.PicturePreviewActivity;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.ShareUtils;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.res.ResLoader;
import com.meg7.widget.CircleImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 信息列表页面的适配器
 */
public class InformationAdapter extends PekingBaseAdapter<InformationModel.InformationBody.InformationInfo> implements View.OnClickListener, PekingStringCallBack {

    /**
     * Overwritten by both getHolder and initData, so it refers only to the row being built or
     * bound in the current call; the click listeners capture the item, not this field.
     */
    private ViewHolder holder;
    /**
     * Last item whose follow state changed in onSuccess; initData copies its attention onto other
     * items by the same userid. Only one such item is kept, so after a second author is toggled,
     * unbound posts by the first author are no longer updated.
     */
    private InformationModel.InformationBody.InformationInfo refInformation; //中转
    private String[] titles = {"", "败家直播", "约人吃饭", "租房买房", "闲聊八卦", "相亲交友", "亲子教育"};
    private Context context;
    /**
     * Created once in the constructor and reused for every report; onClick clears its text field
     * before each show.
     */
    private final Dialog editDialog;

    public InformationAdapter(Context context, int layoutID, List<InformationModel.InformationBody.InformationInfo> list) {
        super(context, layoutID, list);
        this.context = context;

        // The confirm button only shows a thank-you toast and closes the dialog; the entered
        // reason is not read here.
        editDialog = Utils.createEditDialog(context, "举报", "请填写举报的内容");
        editDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastCtrl.getInstance().showToast(0, "感谢您的反馈");
                editDialog.dismiss();
            }
        });
    }

    @Override
    protected PekingViewHolder getHolder(View convertView) {

        holder = new ViewHolder();
        holder.civAvatar = (CircleImageView) convertView.findViewById(R.id.civAvatar);
        holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
        holder.ivAttention = (ImageView) convertView.findViewById(R.id.ivAttention);
        holder.ivGoToChat = (ImageView) convertView.findViewById(R.id.ivGoToChat);
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
        holder.ivDisclosePic = (ImageView) convertView.findViewById(R.id.ivDisclosePic);
        holder.llThreePic = (LinearLayout) convertView.findViewById(R.id.llThreePic);
        holder.ivPicOne = (ImageView) convertView.findViewById(R.id.ivPicOne);
        holder.ivPicTwo = (ImageView) convertView.findViewById(R.id.ivPicTwo);
        holder.ivPicThree = (ImageView) convertView.findViewById(R.id.ivPicThree);
        holder.tvDiscloseTime = (TextView) convertView.findViewById(R.id.tvDiscloseTime);
        holder.tvReport = (TextView) convertView.findViewById(R.id.tvReport);
        holder.tvCollect = (TextView) convertView.findViewById(R.id.tvCollect);
        holder.tvDiscloseComment = (TextView) convertView.findViewById(R.id.tvDiscloseComment);
        holder.tvDiscloseShare = (TextView) convertView.findViewById(R.id.tvDiscloseShare);

        // setCompoundDrawables draws with the drawable's own bounds, which start at zero size, so
        // each icon is first given an explicit 11dp square.
        Drawable drawableCollect = ResLoader.getDrawable(R.mipmap.ic_star_uncheck);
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
    protected void initData(final InformationModel.InformationBody.InformationInfo informationInfo, final PekingViewHolder pekingViewHolder, final int position) {
        // Re-cast on each bind because a reused row view brings back the holder created for it,
        // now showing a different item.
        holder = (ViewHolder) pekingViewHolder;
        PekingImageLoader.displayImage(informationInfo.headpic, holder.civAvatar, R.mipmap.ic_avater_place);

        holder.tvName.setText(informationInfo.nickname);

        // holder是复用机制的 在对应的点击监听中  实体对应的bean也是同一个  通过中间变量做数据同步
        if (refInformation != null && refInformation.userid.equals(informationInfo.userid)) {
            informationInfo.attention = refInformation.attention;
        }
        // An attention of 0 means not followed; any other value shows the followed icon.
        holder.ivAttention.setImageResource(informationInfo.attention == 0 ? R.mipmap.ic_set_attention : R.mipmap.ic_has_attention);
        // The board name looked up by subcolumn goes before the title; an unknown subcolumn adds
        // an empty string, so only the title shows.
        holder.tvTitle.setText((HttpApiContants.GET_PLATE_NAME_MAPS.get(informationInfo.subcolumn) == null ? "" : HttpApiContants.GET_PLATE_NAME_MAPS.get(informationInfo.subcolumn)) + informationInfo.title);
        // Visibility is set in both branches because the reused row may have hidden the
        // description for an earlier item.
        if (StringUtils.isEmpty(informationInfo.content)) {
            holder.tvDesc.setVisibility(View.GONE);
        } else {
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.tvDesc.setText(informationInfo.content);
            holder.tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_small, 2));
        }

        holder.tvCollect.setText("" + informationInfo.collect);

        // One listener serves every image view; the view's Integer tag becomes image_index, and
        // PicturePreviewActivity also receives the full URL list.
        View.OnClickListener myClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PicturePreviewActivity.class).putExtra("image_index", (int) v.getTag()).putExtra("image_urls", informationInfo.picurls));
            }
        };

        if (informationInfo.picurls == null || informationInfo.picurls.size() == 0) {
            holder.ivDisclosePic.setVisibility(View.GONE);
            holder.llThreePic.setVisibility(View.GONE);
        } else {
            // One or two URLs show only the first URL in the large view, with index 0. Three or
            // more show the first three as thumbnails with indexes 0 to 2; with five URLs, items
            // 0, 1 and 2 are shown and the preview still gets all five.
            if (informationInfo.picurls.size() < 3) {
                holder.ivDisclosePic.setVisibility(View.VISIBLE);
                holder.llThreePic.setVisibility(View.GONE);
                holder.ivDisclosePic.setTag(0);
                holder.ivDisclosePic.setOnClickListener(myClick);
                PekingImageLoader.displayImage(informationInfo.picurls.get(0), holder.ivDisclosePic, R.mipmap.ic_place_h);
            } else {
                holder.ivDisclosePic.setVisibility(View.GONE);
                holder.llThreePic.setVisibility(View.VISIBLE);
                PekingImageLoader.displayImage(informationInfo.picurls.get(0), holder.ivPicOne, R.mipmap.ic_place_h);
                PekingImageLoader.displayImage(informationInfo.picurls.get(1), holder.ivPicTwo, R.mipmap.ic_place_h);
                PekingImageLoader.displayImage(informationInfo.picurls.get(2), holder.ivPicThree, R.mipmap.ic_place_h);
                holder.ivPicOne.setTag(0);
                holder.ivPicTwo.setTag(1);
                holder.ivPicThree.setTag(2);
                holder.ivPicOne.setOnClickListener(myClick);
                holder.ivPicTwo.setOnClickListener(myClick);
                holder.ivPicThree.setOnClickListener(myClick);
            }
        }

        holder.tvDiscloseTime.setText(Utils.getPastTime(informationInfo.cTime));
        holder.tvDiscloseComment.setText(informationInfo.comment);
        holder.tvDiscloseShare.setText(informationInfo.share);

        // The post is stored as the tag so the shared onClick can tell which post was tapped; the
        // tags are set again on each bind because the views are reused.
        holder.tvReport.setTag(informationInfo);
        holder.tvDiscloseComment.setTag(informationInfo);
        holder.tvDiscloseShare.setTag(informationInfo);

        // With no saved account, every post counts as someone else's and shows both buttons.
        if (PrefController.getAccount() != null && PrefController.getAccount().getBody().userId.equals(informationInfo.userid)) {//如果是自己的信息  不显示相关的功能
            holder.ivAttention.setVisibility(View.GONE);
            holder.ivGoToChat.setVisibility(View.GONE);
        } else {
            holder.ivAttention.setVisibility(View.VISIBLE);
            holder.ivGoToChat.setVisibility(View.VISIBLE);
            holder.ivAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When checkLogin returns false, no request is sent.
                    if (Utils.checkLogin(context)) {
                        Body body = new Body();
                        body.put("optMood", informationInfo.attention == 0 ? 1 : 2);//1 关注  2  取消关注
                        body.put("author", informationInfo.userid);

                        // position comes back as pos in onSuccess, which uses it to find the item
                        // in getDataList().
                        OKHttpClient.doPost(HttpApiContants.SET_ATTENTION, new BaseModel(body), InformationAdapter.this, position);
                    }
                }
            });

            holder.ivGoToChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastCtrl.getInstance().showToast(0, "此功能在开发中.敬请期待!");
                }
            });
        }

        holder.tvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.checkLogin(context)) {
                    // A setCol of 1 marks a post as already collected, so no second request is
                    // sent.
                    if (informationInfo.setCol == 1) {
                        ToastCtrl.getInstance().showToast(0, "您已收藏过了");
                    } else {
                        Body body = new Body();
                        body.put("type", "3");
                        body.put("optMood", 1);
                        body.put("infoId", informationInfo.id);

                        OKHttpClient.doPost(HttpApiContants.SET_COLLECT, new BaseModel(body), new PekingStringCallBack() {
                            @Override
                            public void onSuccess(String response, int pos) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int err = jsonObject.getJSONObject("head").getInt("error_code");

                                    // On error_code 0 the count is raised locally rather than read
                                    // from the server; for example, 4 becomes 5. A nonzero code
                                    // changes nothing and shows no message.
                                    if (err == 0) {
                                        informationInfo.setCol = 1;
                                        informationInfo.collect += 1;
                                        ToastCtrl.getInstance().showToast(0, "收藏成功！");
                                        notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    ToastCtrl.getInstance().showToast(0, "操作失败");
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception e, int pos) {

                            }
                        }, 0);
                    }
                }
            }
        });

        // These three views share the adapter's onClick, which tells them apart by view id.
        holder.tvReport.setOnClickListener(this);
        holder.tvDiscloseComment.setOnClickListener(this);
        holder.tvDiscloseShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This is the post set as the tag in initData; the report branch does not use it.
        InformationModel.InformationBody.InformationInfo tag = (InformationModel.InformationBody.InformationInfo) v.getTag();
        switch (v.getId()) {
            case R.id.tvReport:
                // The reason field is cleared so text typed for an earlier report does not show up
                // again.
                EditText reasonEt = (EditText) editDialog.findViewById(R.id.reason_et);
                reasonEt.setText("");
                editDialog.show();
                break;
            case R.id.tvDiscloseComment:
                context.startActivity(new Intent(context, CommentActivity.class).putExtra("infoId", tag.id).putExtra("commentType", "3"));
                break;
            case R.id.tvDiscloseShare:
                // The first image is shared if there is one; a post without images is shared with
                // a null picture URL.
                String picUrl = null;
                if (tag.picurls != null && tag.picurls.size() != 0) {
                    picUrl = tag.picurls.get(0);
                }
                ShareUtils.oneKeyShare(context, picUrl, tag.title, tag.content, tag.link);
                break;
        }
    }

    /**
     * Handles follow requests sent from initData. On success the attention is flipped locally, 0
     * to 1 and any other value to 0, instead of being read from the response. The item then
     * becomes refInformation, so rows by the same author pick up the change when they rebind.
     */
    @Override
    public void onSuccess(String response, int pos) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int err = jsonObject.getJSONObject("head").getInt("error_code");

            if (err == 0) {
                if (getDataList().get(pos).attention == 0) {
                    getDataList().get(pos).attention = 1;
                    ToastCtrl.getInstance().showToast(0, "已关注");
                } else {
                    getDataList().get(pos).attention = 0;
                    ToastCtrl.getInstance().showToast(0, "已取消关注");
                }

                refInformation = getDataList().get(pos);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e, int pos) {

    }

    /**
     * Row views found once in getHolder and filled on each initData.
     */
    private class ViewHolder extends PekingViewHolder {
        private CircleImageView civAvatar;
        private TextView tvName;
        private ImageView ivAttention;
        private ImageView ivGoToChat;
        private TextView tvTitle;
        private TextView tvDesc;
        private ImageView ivDisclosePic;
        private LinearLayout llThreePic;
        private ImageView ivPicOne;
        private ImageView ivPicTwo;
        private ImageView ivPicThree;
        private TextView tvDiscloseTime;
        private TextView tvReport;
        private TextView tvCollect;
        private TextView tvDiscloseComment;
        private TextView tvDiscloseShare;
    }
}

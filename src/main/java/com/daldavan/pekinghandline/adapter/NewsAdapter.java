/*
 * Binds news items into list rows, picking one of three row layouts per item: a 24-hour text
 * entry, a video player, or a news card with a big picture, three pictures or a single thumbnail.
 * getHolder looks up every child view once per inflated row, and initData then decides for each
 * bound position which layouts are visible and fills them. The row type comes from setType but is
 * overridden to the video layout for any item flagged as video, so the configured type is cached
 * and restored at the start of every bind. Expanded 24-hour rows are tracked by position and
 * toggled by a shared click listener that rebinds the whole list. When hasTop is false, position 2
 * is replaced by a panel of shortcuts that open other activities through onClick.
 */
package com.daldavan.pekinghandline.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.model.NewsModel;
import com.daldavan.pekinghandline.ui.activity.InformationActivity;
import com.daldavan.pekinghandline.ui.activity.LiveListActivity;
import com.daldavan.pekinghandline.ui.activity.PicturePreviewActivity;
import com.daldavan.pekinghandline.ui.fragment.HomeFragment;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.res.ResLoader;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

public class NewsAdapter extends PekingBaseAdapter<NewsModel.NewsBody.BaseNews> implements View.OnClickListener {

    /**
     * The same list passed to the base adapter; the pinned check reads the second element's
     * creation time from it.
     */
    private final List<NewsModel.NewsBody.BaseNews> list;
    /**
     * Reassigned on every getHolder and initData call, so it only ever refers to the row currently
     * being built or bound.
     */
    private ViewHolder holder;
    private Context context;
    /**
     * Working row type for the current bind; "1" selects the 24-hour layout, "2" the video layout,
     * anything else a news card.
     */
    private String typeId = "0";
    /**
     * Type last set through setType, copied back into typeId before each bind so a per-item video
     * override does not leak into later rows.
     */
    private String typeIdCache = "0";
    /**
     * When false, the row at position 2 shows the shortcut panel instead of its news card.
     */
    private boolean hasTop = true;
    /**
     * When true, the news card at position 0 gets the red pinned label.
     */
    private boolean isHasTop = false;
    /**
     * Expanded state of 24-hour rows keyed by adapter position; missing keys read as false,
     * meaning collapsed.
     */
    private SparseBooleanArray sbArr = new SparseBooleanArray();
    /**
     * Position offset at which the "read up to here, tap to refresh" bar appears; zero or less
     * disables it.
     */
    private int refPos = 0;
    private HomeFragment.ClickRefPos clickCallBack;
    /**
     * Must be non-empty and not "getList" (ignoring case) for the refresh bar to be shown.
     */
    private String urlLike=null;


    public NewsAdapter(Context context, int layoutResId,
                       List<NewsModel.NewsBody.BaseNews> list) {
        super(context, layoutResId, list);
        this.context = context;
        this.list = list;
    }

    /**
     * Sets both the working and cached type; it must be called before rows bind for the type to
     * apply to every row.
     */
    public void setType(String typeId) {
        this.typeId = typeId;
        this.typeIdCache = typeId;
    }

    public void setHasTop(boolean hasTop) {
        this.hasTop = hasTop;
    }

    public void setRefPos(int refPos) {
        this.refPos = refPos;
    }

    public void setClickRefListener(HomeFragment.ClickRefPos callback) {
        this.clickCallBack=callback;
    }

    public void setIsHasTop(boolean isHasTop){
        this.isHasTop=isHasTop;
    }

    public boolean getIsHasTop(){
        return isHasTop;
    }

    public void setUrlLike(String urlLike){
        this.urlLike=urlLike;
    }

    @Override
    protected PekingViewHolder getHolder(View view) {

        // Builds a holder with every view of all layouts, since initData switches between them by
        // visibility on the same recycled row.
        holder = new ViewHolder();
        holder.llDisclose = (LinearLayout) view.findViewById(R.id.llDisclose);
        holder.llBJZB = (LinearLayout) view.findViewById(R.id.llBJZB);
        holder.llYRCF = (LinearLayout) view.findViewById(R.id.llYRCF);
        holder.llZFMF = (LinearLayout) view.findViewById(R.id.llZFMF);
        holder.llXLBG = (LinearLayout) view.findViewById(R.id.llXLBG);
        holder.llXQJY = (LinearLayout) view.findViewById(R.id.llXQJY);
        holder.llQZJY = (LinearLayout) view.findViewById(R.id.llQZJY);
        holder.tvViewTo = (TextView)view.findViewById(R.id.tvViewTo);
        //新闻
        holder.llNewsOne = (LinearLayout) view.findViewById(R.id.llNewsOne);
        holder.tvFromOne = (TextView) view.findViewById(R.id.tvFromOne);
        holder.tvNewsTitle = (TextView) view.findViewById(R.id.tvNewsTitle);
        holder.tvNewVisit = (TextView) view.findViewById(R.id.tvNewVisit);
        holder.tvNewComment = (TextView) view.findViewById(R.id.tvNewComment);
        holder.tvNewDate = (TextView) view.findViewById(R.id.tvNewDate);
        holder.ivNews = (ImageView) view.findViewById(R.id.ivNews);

        //新闻
        holder.llNewsTwo = (LinearLayout) view.findViewById(R.id.llNewsTwo);
        holder.tvFromTwo = (TextView) view.findViewById(R.id.tvFromTwo);
        holder.tvNewsTitleTwo = (TextView) view.findViewById(R.id.tvNewsTitleTwo);
        holder.ivBigPic = (ImageView) view.findViewById(R.id.ivBigPic);
        holder.llThreePic = (LinearLayout) view.findViewById(R.id.llThreePic);
        holder.ivPicOne = (ImageView) view.findViewById(R.id.ivPicOne);
        holder.ivPicTwo = (ImageView) view.findViewById(R.id.ivPicTwo);
        holder.ivPicThree = (ImageView) view.findViewById(R.id.ivPicThree);
        holder.tvNewVisitTwo = (TextView) view.findViewById(R.id.tvNewVisitTwo);
        holder.tvNewCommentTwo = (TextView) view.findViewById(R.id.tvNewCommentTwo);
        holder.tvNewDateTwo = (TextView) view.findViewById(R.id.tvNewDateTwo);
        holder.rlBigPic= (RelativeLayout) view.findViewById(R.id.rlBigPic);
        // Sizes the big picture to three fifths of (first value from Utils.getDensity minus 20dp
        // in pixels); for example 1080 and 60 give 1020 * 3 / 5 = 612 pixels high.
        holder.ivBigPic.getLayoutParams().height= (int) ((Utils.getDensity(context)[0]-Utils.dip2px(20))*3/5f);
        holder.ivPlay= (ImageView) view.findViewById(R.id.ivPlay);

        //24小时
        holder.ll24H = (LinearLayout) view.findViewById(R.id.ll24H);
        holder.iv24H = (ImageView) view.findViewById(R.id.iv24H);
        holder.tv24H = (TextView) view.findViewById(R.id.tv24H);
        holder.tvVisit = (TextView) view.findViewById(R.id.tvVisit);

        holder.llVideo = (LinearLayout) view.findViewById(R.id.ll_video);
        holder.jcPlayer = (JCVideoPlayerStandard) view.findViewById(R.id.jcPlayer);

        holder.tvAd=(TextView)view.findViewById(R.id.tvAd);

        holder.tvVideoTitle = (TextView)view.findViewById(R.id.tv_video_title);
        holder.tvVideoVisit = (TextView)view.findViewById(R.id.tv_video_visit);
        holder.tvVideoTime = (TextView)view.findViewById(R.id.tv_video_time);
        holder.tvVideoPublisher = (TextView)view.findViewById(R.id.tv_video_publisher);

        return holder;
    }

    @Override
    protected void initData(final NewsModel.NewsBody.BaseNews searchNews,
                            final PekingViewHolder pekingViewHolder, final int position) {
        // The disclose panel is hidden first because a recycled row may have shown it at position
        // 2.
        holder = (ViewHolder) pekingViewHolder;
        holder.llDisclose.setVisibility(View.GONE);
        // Restores the configured type, since the previous item may have forced typeId to "2".
        typeId = typeIdCache;

        // An item flagged as video always uses the video layout whatever type the list was set to.
        if (!StringUtils.isEmpty(searchNews.isVideo)&&searchNews.isVideo.equals("1")){
            typeId = "2";
        }

        if (typeId.equals("1")) {
            holder.llNewsOne.setVisibility(View.GONE);
            holder.llNewsTwo.setVisibility(View.GONE);
            holder.ll24H.setVisibility(View.VISIBLE);
            holder.llVideo.setVisibility(View.GONE);
            // The side image is shown only when the item has at least one picture, and only the
            // first one is loaded.
            if (searchNews.newsPic != null && searchNews.newsPic.size() != 0) {
                holder.iv24H.setVisibility(View.VISIBLE);
                PekingImageLoader.displayImage(searchNews.newsPic.get(0), holder.iv24H,R.mipmap.ic_place_h);
            }else {
                holder.iv24H.setVisibility(View.GONE);
            }
            // Prefers readTime and falls back to newsCTime; the chosen value is treated as seconds
            // and must parse as a number for the next line.
            String str = StringUtils.isEmpty(searchNews.readTime)?searchNews.newsCTime:searchNews.readTime;
            String strTime = Utils.getPastDay(str);
            // the day part is only shown when it names a day count
            strTime = (strTime.contains("天")?strTime+" ":"")+Utils.getDateToString(Long.parseLong(StringUtils.isEmpty(searchNews.readTime)?searchNews.newsCTime:searchNews.readTime)*1000,"HH:mm");
            // The span covers only the time prefix, so with strTime "08:30" characters 0 to 5 are
            // coloured and the bracketed title and content keep the default colour.
            SpannableStringBuilder builder = new SpannableStringBuilder(strTime+"  【"+searchNews.newsTitle+"】"+searchNews.content);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(ResLoader.getColor(R.color.tab_sel));
            builder.setSpan(redSpan, 0, strTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv24H.setText(builder);
            holder.tv24H.setTextSize(TypedValue.COMPLEX_UNIT_SP,Utils.getRegulationsSP(R.dimen.text_nor,2));
            // Collapsed rows are cut to three lines with an ellipsis; expanded rows have no line
            // limit.
            if (!sbArr.get(position)) {
                holder.tv24H.setEllipsize(TextUtils.TruncateAt.END);
                holder.tv24H.setMaxLines(3);
            } else {
                holder.tv24H.setEllipsize(null);
                holder.tv24H.setMaxLines(Integer.MAX_VALUE);
            }
            // The position tag is how myClick finds which entry in sbArr to toggle.
            holder.tv24H.setTag(position);
            holder.iv24H.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the preview at the first image with the whole picture list attached.
                    context.startActivity(new Intent(context, PicturePreviewActivity.class)
                            .putExtra("image_index", 0)
                            .putExtra("image_urls",searchNews.newsPic));
                }
            });

            holder.tv24H.setOnClickListener(myClick);
            holder.tvVisit.setText(searchNews.visit);
        } else if (typeId.equals("2")) {
            // The refresh bar is hidden here so a recycled row that showed it does not keep it in
            // the video layout.
            holder.tvViewTo.setVisibility(View.GONE);
            holder.llVideo.setVisibility(View.VISIBLE);
            holder.llNewsOne.setVisibility(View.GONE);
            holder.llNewsTwo.setVisibility(View.GONE);
            holder.ll24H.setVisibility(View.GONE);
            // The ad label starts hidden and is shown only for mood "2", so recycled rows do not
            // keep a stale label.
            holder.tvAd.setVisibility(View.GONE);
            if(!StringUtils.isEmpty(searchNews.mood)&&searchNews.mood.equals("2")){
                holder.tvAd.setVisibility(View.VISIBLE);
                holder.tvAd.setText("广告");
                holder.tvAd.setPadding(6, 3, 6, 3);
            }
            holder.jcPlayer.setUp(searchNews.detailLink, 1, "");
            // With no pictures an empty URL is passed and the transparent drawable is used as the
            // player thumbnail placeholder.
            PekingImageLoader.displayImage((searchNews.newsPic != null && searchNews.newsPic.size() != 0)?searchNews.newsPic.get(0):"",
                                                holder.jcPlayer.thumbImageView,R.drawable.button_transparent_shape);
            if (!TextUtils.isEmpty(searchNews.publisher)) {
                holder.tvVideoPublisher.setVisibility(View.VISIBLE);
                holder.tvVideoPublisher.setText(searchNews.publisher);
            } else {
                holder.tvVideoPublisher.setVisibility(View.GONE);
            }
            holder.tvVideoTitle.setText(searchNews.newsTitle);
            holder.tvVideoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,Utils.getRegulationsSP(R.dimen.text_nor,2));
            holder.tvVideoVisit.setText(""+searchNews.visit);
            holder.tvVideoTime.setText(Utils.getPastTime(searchNews.newsCTime));
        }else{
            holder.llVideo.setVisibility(View.GONE);
            // The refresh bar shows only when its position minus getChangePos()[1] equals refPos;
            // with refPos 5 and an offset of 2, the row at position 7 shows it.
            if (!StringUtils.isEmpty(urlLike)&&!urlLike.equalsIgnoreCase("getList")
                    &&refPos>0&&position- getChangePos()[1] ==refPos){
                holder.tvViewTo.setVisibility(View.VISIBLE);
                holder.tvViewTo.setText(Utils.getPastTime(searchNews.readTime)+"看到这里，点击刷新");
                holder.tvViewTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // Any exception from the callback, including a missing listener, is
                            // caught and printed so the tap does not crash the list.
                            clickCallBack.clickCallBack();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
            }else{
                holder.tvViewTo.setVisibility(View.GONE);
            }
            holder.ll24H.setVisibility(View.GONE);
            // Position 0 may be marked pinned locally even when isHasTop is false.
            boolean isLocalTop = false;
            if (position==0){
                try {
                    // Marked pinned when the list has more than two items, the item has no
                    // readTime and it was created before the second item; creation times 100 and
                    // 200 make it pinned. Non-numeric times are caught and leave it unpinned.
                    if (list!=null&&list.size()>2&&
                            TextUtils.isEmpty(searchNews.readTime)&&
                            Long.parseLong(searchNews.newsCTime)<Long.parseLong(list.get(1).newsCTime)){
                        isLocalTop = true;
                    }else{
                        isLocalTop = false;
                    }
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }

            // Either spelling of the big-picture flag set to "1" selects the big-picture card;
            // this branch loads the first picture without checking, so such items need at least
            // one.
            if ((!StringUtils.isEmpty(searchNews.bigpic)&&searchNews.bigpic.equals("1"))||
                    (!StringUtils.isEmpty(searchNews.bigPic)&&searchNews.bigPic.equals("1"))) {
                holder.llNewsOne.setVisibility(View.GONE);
                holder.llNewsTwo.setVisibility(View.VISIBLE);
                holder.tvNewsTitleTwo.setText(searchNews.newsTitle);
                holder.tvNewsTitleTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP,Utils.getRegulationsSP(R.dimen.text_nor,2));
                holder.rlBigPic.setVisibility(View.VISIBLE);
                holder.llThreePic.setVisibility(View.GONE);
                PekingImageLoader.displayImage(searchNews.newsPic.get(0), holder.ivBigPic,R.mipmap.ic_place_h);
                holder.tvNewVisitTwo.setText(searchNews.visit);
                holder.tvNewCommentTwo.setText(searchNews.comment);
                holder.tvNewDateTwo.setText(Utils.getPastTime(StringUtils.isEmpty(searchNews.readTime)?searchNews.newsCTime:searchNews.readTime));
                // Pinned styling uses the red border and hides the play icon; the else branch
                // resets colour, background and padding so a recycled pinned label does not carry
                // over.
                if ((isHasTop && position == 0)||isLocalTop) {
                //置顶
                    holder.tvFromTwo.setVisibility(View.VISIBLE);
                    holder.tvFromTwo.setText("置顶");
                    holder.tvFromTwo.setTextColor(ResLoader.getColor(R.color.tab_sel));
                    holder.tvFromTwo.setBackgroundResource(R.drawable.button_red_border);
                    holder.tvFromTwo.setPadding(6, 3, 6, 3);
                    holder.ivPlay.setVisibility(View.GONE);
                } else {
                //未置顶
                    holder.tvFromTwo.setTextColor(ResLoader.getColor(R.color.text_gray_light));
                    holder.tvFromTwo.setBackgroundResource(0);
                    holder.tvFromTwo.setPadding(0, 0, 0, 0);
                    holder.ivPlay.setVisibility(View.GONE);
                    if (StringUtils.isEmpty(searchNews.publisher)) {
                        holder.tvFromTwo.setVisibility(View.GONE);
                    } else {
                        holder.tvFromTwo.setVisibility(View.VISIBLE);
                        holder.tvFromTwo.setText(searchNews.publisher);
                    }
                    // Mood "2" or "3" replaces the publisher text with an ad label, and mood "3"
                    // also shows the play icon over the big picture.
                    if(!StringUtils.isEmpty(searchNews.mood)&&(searchNews.mood.equals("2")|| searchNews.mood.equals("3"))){
                        holder.tvFromTwo.setVisibility(View.VISIBLE);
                        holder.tvFromTwo.setText("广告");
                        holder.tvFromTwo.setBackgroundResource(R.drawable.green_border);
                        holder.tvFromTwo.setPadding(6, 3, 6, 3);
                        if(searchNews.mood.equals("3")){
                            holder.ivPlay.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }else if(searchNews.newsPic != null && searchNews.newsPic.size()>=3){
                holder.llNewsOne.setVisibility(View.GONE);
                holder.llNewsTwo.setVisibility(View.VISIBLE);
                holder.tvNewsTitleTwo.setText(searchNews.newsTitle);
                holder.tvNewsTitleTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP,Utils.getRegulationsSP(R.dimen.text_nor,2));
                holder.rlBigPic.setVisibility(View.GONE);
                holder.llThreePic.setVisibility(View.VISIBLE);
                PekingImageLoader.displayImage(searchNews.newsPic.get(0), holder.ivPicOne,R.mipmap.ic_place_h);
                PekingImageLoader.displayImage(searchNews.newsPic.get(1), holder.ivPicTwo,R.mipmap.ic_place_h);
                PekingImageLoader.displayImage(searchNews.newsPic.get(2), holder.ivPicThree,R.mipmap.ic_place_h);
                holder.tvNewVisitTwo.setText(searchNews.visit);
                holder.tvNewCommentTwo.setText(searchNews.comment);
                holder.tvNewDateTwo.setText(Utils.getPastTime(StringUtils.isEmpty(searchNews.readTime)?searchNews.newsCTime:searchNews.readTime));
                if ((isHasTop && position == 0)||isLocalTop) {
                    //置顶
                    holder.tvFromTwo.setVisibility(View.VISIBLE);
                    holder.tvFromTwo.setText("置顶");
                    holder.tvFromTwo.setTextColor(ResLoader.getColor(R.color.tab_sel));
                    holder.tvFromTwo.setBackgroundResource(R.drawable.button_red_border);
                    holder.tvFromTwo.setPadding(6, 3, 6, 3);
                } else {
                    //未置顶
                    holder.tvFromTwo.setTextColor(ResLoader.getColor(R.color.text_gray_light));
                    holder.tvFromTwo.setBackgroundResource(0);
                    holder.tvFromTwo.setPadding(0, 0, 0, 0);
                    if (StringUtils.isEmpty(searchNews.publisher)) {
                        holder.tvFromTwo.setVisibility(View.GONE);
                    } else {
                        holder.tvFromTwo.setVisibility(View.VISIBLE);
                        holder.tvFromTwo.setText(searchNews.publisher);
                    }
                    // Unlike the big-picture card, only mood "2" gets the ad label here and there
                    // is no play icon.
                    if(!StringUtils.isEmpty(searchNews.mood)&&(searchNews.mood.equals("2"))){
                        holder.tvFromTwo.setVisibility(View.VISIBLE);
                        holder.tvFromTwo.setText("广告");
                        holder.tvFromTwo.setBackgroundResource(R.drawable.green_border);
                        holder.tvFromTwo.setPadding(6, 3, 6, 3);
                    }

                }
            }else {
                // Fallback card for items with fewer than three pictures and no big-picture flag;
                // the thumbnail is hidden when there are none.
                holder.llNewsOne.setVisibility(View.VISIBLE);
                holder.llNewsTwo.setVisibility(View.GONE);
                if (searchNews.newsPic != null && searchNews.newsPic.size() != 0) {
                    holder.ivNews.setVisibility(View.VISIBLE);
                    PekingImageLoader.displayImage(searchNews.newsPic.get(0), holder.ivNews,R.mipmap.ic_place_h);
                } else {
                    holder.ivNews.setVisibility(View.GONE);
                }
                holder.tvNewsTitle.setText(searchNews.newsTitle);
                holder.tvNewsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,Utils.getRegulationsSP(R.dimen.text_nor,2));
                holder.tvNewVisit.setText(searchNews.visit);
                holder.tvNewComment.setText(searchNews.comment);
                holder.tvNewDate.setText(Utils.getPastTime(StringUtils.isEmpty(searchNews.readTime)?searchNews.newsCTime:searchNews.readTime));
                if ((isHasTop && position == 0)||isLocalTop) {
                    holder.tvFromOne.setVisibility(View.VISIBLE);
                    holder.tvFromOne.setText("置顶");
                    holder.tvFromOne.setTextColor(ResLoader.getColor(R.color.tab_sel));
                    holder.tvFromOne.setBackgroundResource(R.drawable.button_red_border);
                    holder.tvFromOne.setPadding(6, 3, 6, 3);
                } else {
                    holder.tvFromOne.setTextColor(ResLoader.getColor(R.color.text_gray_light));
                    holder.tvFromOne.setBackgroundResource(0);
                    holder.tvFromOne.setPadding(0, 0, 0, 0);
                    if (StringUtils.isEmpty(searchNews.publisher)) {
                        holder.tvFromOne.setVisibility(View.GONE);
                    } else {
                        holder.tvFromOne.setVisibility(View.VISIBLE);
                        holder.tvFromOne.setText(searchNews.publisher);
                    }
                    if(!StringUtils.isEmpty(searchNews.mood)&&searchNews.mood.equals("2")){
                        holder.tvFromOne.setVisibility(View.VISIBLE);
                        holder.tvFromOne.setText("广告");
                        holder.tvFromOne.setBackgroundResource(R.drawable.green_border);
                        holder.tvFromOne.setPadding(6, 3, 6, 3);
                    }
                }
            }

            // Hides the news card after it was bound and shows the shortcut panel in its place;
            // each shortcut routes to onClick below.
            if (!hasTop && position == 2) {
                holder.llDisclose.setVisibility(View.VISIBLE);
                holder.llNewsOne.setVisibility(View.GONE);
                holder.llNewsTwo.setVisibility(View.GONE);
                holder.llBJZB.setOnClickListener(this);
                holder.llYRCF.setOnClickListener(this);
                holder.llZFMF.setOnClickListener(this);
                holder.llXLBG.setOnClickListener(this);
                holder.llXQJY.setOnClickListener(this);
                holder.llQZJY.setOnClickListener(this);
            }
        }

    }

    /**
     * Shared by all 24-hour rows. A hint toast is shown only when a collapsed row is about to
     * expand; the state is then flipped and the list rebound so initData applies the new line
     * limit.
     */
    private View.OnClickListener myClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!sbArr.get((int) v.getTag())) {
                ToastCtrl.getInstance().showToast(0, "再次点击收回！");
            }
            sbArr.put((int) v.getTag(), !sbArr.get((int) v.getTag()));
            notifyDataSetChanged();
        }
    };

    /**
     * Handles the shortcut panel: one shortcut opens the live list, the others open
     * InformationActivity with "type" values 2 to 6. Failures starting an activity are caught and
     * printed.
     */
    @Override
    public void onClick(View v) {
        try{
            switch (v.getId()) {
                case R.id.llBJZB:
                    context.startActivity(new Intent(context,LiveListActivity.class));
                    break;
                case R.id.llYRCF:
                    context.startActivity(new Intent(context,InformationActivity.class).putExtra("type",2));
                    break;
                case R.id.llZFMF:
                    context.startActivity(new Intent(context,InformationActivity.class).putExtra("type",3));
                    break;
                case R.id.llXLBG:
                    context.startActivity(new Intent(context,InformationActivity.class).putExtra("type",4));
                    break;
                case R.id.llXQJY:
                    context.startActivity(new Intent(context,InformationActivity.class).putExtra("type",5));
                    break;
                case R.id.llQZJY:
                    context.startActivity(new Intent(context,InformationActivity.class).putExtra("type",6));
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds the views of every layout a row can show; initData decides which groups are visible
     * for each item.
     */
    private class ViewHolder extends PekingViewHolder {
        //新闻
        private LinearLayout llNewsOne;
        private TextView tvFromOne;
        private TextView tvNewsTitle;
        private TextView tvNewVisit;
        private TextView tvNewComment;
        private TextView tvNewDate;
        private ImageView ivNews;

        private LinearLayout llNewsTwo;
        private TextView tvFromTwo;
        private TextView tvNewsTitleTwo;
        private ImageView ivBigPic;
        private LinearLayout llThreePic;
        private ImageView ivPicOne;
        private ImageView ivPicTwo;
        private ImageView ivPicThree;
        private TextView tvNewVisitTwo;
        private TextView tvNewCommentTwo;
        private TextView tvNewDateTwo;
        private RelativeLayout rlBigPic;
        private ImageView ivPlay;

        //24小时
        private LinearLayout ll24H;
        private ImageView iv24H;
        private TextView tv24H;
        private TextView tvVisit;

        /**
         * Shortcut panel views, used only at position 2 when hasTop is false.
         */
        private LinearLayout llDisclose;
        private LinearLayout llBJZB;
        private LinearLayout llYRCF;
        private LinearLayout llZFMF;
        private LinearLayout llXLBG;
        private LinearLayout llXQJY;
        private LinearLayout llQZJY;
        private TextView tvViewTo;

        /**
         * Video layout views, filled when typeId resolves to "2".
         */
        private LinearLayout llVideo;
        private JCVideoPlayerStandard jcPlayer;
        private TextView tvAd;//广告标签

        private TextView tvVideoTitle, tvVideoVisit,tvVideoTime,tvVideoPublisher;
    }

    @Override
    public int[] getChangePos() {
        return super.getChangePos();
    }
}

/*
 * Shows and pages the comments on an item (type 0) or the replies under one comment (any other
 * type), and posts new comments or replies. Fetches are sent with request code 0 and posts with
 * code 1, and onSuccess branches on that code. In the item view, tapping a comment opens another
 * CommentActivity with type 1 and that comment. In the reply view, tapping a row prepares a quoted
 * reply and opens the write dialog.
 */
package com.daldavan.pekinghandline.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.CommentAdapter;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.CommentModel;
import com.daldavan.pekinghandline.utils.PekingImageLoader;
import com.daldavan.pekinghandline.utils.StringUtils;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.widget.pulltorefresh.PullToRefreshLayout;
import com.google.gson.Gson;
import com.meg7.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
    private EditText etComment;
    private Button btnSend;
    private Dialog writeCommentDialog;
    private PullToRefreshLayout refreshLayout;
    private ListView lvComment;
    private CommentAdapter adapter;
    private List<CommentModel.CommentBody.Comm> comms;
    private TextView tvHideComment;
    /**
     * 0 is the top-level list; any other value is the reply view. onSuccess has a parameter with
     * the same name, so it reads this field as this.type.
     */
    private int type = 0;
    private TextView tvWriteComment;
    /**
     * Paging cursor. 0 asks for the first page and makes onSuccess clear the list. After each page
     * it becomes the id of the last comment returned; for example, if the last id is "57", the
     * next load sends beginNum 57.
     */
    private long beginNum = 0;
    private String infoId;
    private String commentType;
    private String commentId;
    /**
     * Appended to the posted text only in the reply view; set when a row is tapped there.
     */
    private String repContent = "";
    private CommentModel.CommentBody.Comm upComm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        infoId = getIntent().getStringExtra("infoId");
        commentType = getIntent().getStringExtra("commentType");
        // Must be present whenever type is not 0, because onCreate reads upComm.id and init reads
        // its fields.
        upComm = (CommentModel.CommentBody.Comm) getIntent().getSerializableExtra("comm");

        initAction(1, type == 0 ? "评论" : "详情", type == 0 ? "返回" : "评论");
        init();

        // In the reply view the list starts visible, since it holds the parent comment as a header
        // even when there are no replies.
        if (type != 0) {
            commentId = upComm.id;
            refreshLayout.setVisibility(View.VISIBLE);
        }
        getComments();


    }

    private void init() {
        writeCommentDialog = Utils.createWriteCommentDialog(this);
        etComment = (EditText) writeCommentDialog.findViewById(R.id.etComment);
        btnSend = (Button) writeCommentDialog.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);

        View view = LayoutInflater.from(this).inflate(R.layout.activity_comment, null);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        lvComment = (ListView) view.findViewById(R.id.lvComment);
        tvHideComment = (TextView) view.findViewById(R.id.tvHideComment);
        tvWriteComment = (TextView) view.findViewById(R.id.tvWriteComment);
        tvWriteComment.setOnClickListener(this);
        addToBase(view);

        // The parent comment is shown as a list header using the comment row layout, with vLine
        // and tvAllComments turned on. Its avatar is tagged with upComm, like a normal row.
        if (type != 0) {
            View moreLayout = LayoutInflater.from(this).inflate(R.layout.list_item_comment, null);
            moreLayout.findViewById(R.id.vLine).setVisibility(View.VISIBLE);
            moreLayout.findViewById(R.id.tvAllComments).setVisibility(View.VISIBLE);
            PekingImageLoader.displayImage(upComm.headPic, (CircleImageView) moreLayout.findViewById(R.id.civAvatar), R.mipmap.ic_avater_place);
            ((TextView) moreLayout.findViewById(R.id.tvUserName)).setText(upComm.userName);
            ((TextView) moreLayout.findViewById(R.id.tvTime)).setText(Utils.getPastTime(upComm.cTime));
            ((TextView) moreLayout.findViewById(R.id.tvComment)).setText(upComm.content);
            ((TextView) moreLayout.findViewById(R.id.tvReplay)).setText(upComm.comment.equals("0") ? "暂无回复" : "回复数：" + upComm.comment);
            moreLayout.findViewById(R.id.civAvatar).setTag(upComm);
            lvComment.addHeaderView(moreLayout);
        }
        comms = new ArrayList<>();
        adapter = new CommentAdapter(this, R.layout.list_item_comment, comms);
        lvComment.setAdapter(adapter);
        lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The comment is read from the tag on the row's avatar view, so a tap on the
                // header row gives upComm.
                CommentModel.CommentBody.Comm comm = (CommentModel.CommentBody.Comm) view.findViewById(R.id.civAvatar).getTag();
                if (type == 0) {
                    startActivity(new Intent(CommentActivity.this,CommentActivity.class)
                            .putExtra("infoId",infoId).putExtra("commentType",commentType).putExtra("type",1).putExtra("comm",comm));
                } else {
                    // Example: for user "li" and content "hi", the text " //@li hi" is appended to
                    // whatever the user types.
                    repContent = " //@" + comm.userName + " " + comm.content;
                    if (Utils.checkLogin(CommentActivity.this)) {
                        writeCommentDialog.show();
                    }
                }
            }
        });


    }

    private void getComments() {
        showProgressDialog();
        Body body = new Body();
        body.put("type", commentType);
        body.put("infoId", infoId);
        // 0 asks for top-level comments; in the reply view the parent comment's id is sent.
        body.put("commentId", type == 0 ? 0 : commentId);
        body.put("beginNum", beginNum);
        // Pages hold 10 comments.
        body.put("amount", 10);
        OKHttpClient.doPost(HttpApiContants.GET_DISCUSS, new BaseModel(body), this, 0);
    }


    private void postDiscuss() {
        Body body = new Body();
        body.put("type", commentType);
        body.put("infoId", infoId);
        body.put("commentId", commentId);
        // A top-level comment sends the typed text only; a reply adds the quoted suffix.
        body.put("content", etComment.getText().toString() + (type == 0 ? "" : repContent));
        OKHttpClient.doPost(HttpApiContants.DISCUSS, new BaseModel(body), this, 1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSend:
                if (StringUtils.isEmpty(etComment.getText().toString())) {
                    ToastCtrl.getInstance().showToast(0, "请填写评论内容");
                } else {
                    postDiscuss();
                    etComment.setText(null);
                    writeCommentDialog.dismiss();
                    // This progress dialog stays up until the post result arrives in case 1 of
                    // onSuccess.
                    showProgressDialog();
                }
                break;
            case R.id.tvWriteComment:
                if (Utils.checkLogin(CommentActivity.this)) {
                    writeCommentDialog.show();
                }
                break;


        }
    }

    @Override
    public void onSuccess(String response, int type) {
        super.onSuccess(response, type);
        switch (type) {
            case 0:
                try {
                    // Both pull indicators are stopped first, in their own try, so a failure there
                    // does not stop the response from being parsed.
                    refreshLayout.refreshFinish(0);
                    refreshLayout.loadmoreFinish(0);
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    dismissProgressDialog();
                    CommentModel commentModel = new Gson().fromJson(response, CommentModel.class);
                    // A cursor of 0 means a refresh or first load, so the old list is replaced
                    // instead of extended.
                    if (beginNum == 0) {
                        comms.clear();
                    }
                    List<CommentModel.CommentBody.Comm> list = commentModel.getBody().com;
                    if (list != null && list.size() != 0) {
                        comms.addAll(list);
                        try {
                            // If the last id does not parse as a number, the exception is printed
                            // and the cursor keeps its previous value.
                            beginNum = Long.parseLong(list.get(list.size() - 1).id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (comms.size() != 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        // An empty list hides the list only in the item view; the reply view keeps
                        // it so the header comment stays visible.
                        if (this.type != 1) {
                            refreshLayout.setVisibility(View.GONE);
                        }
                    }

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    JSONObject head = new JSONObject(response).getJSONObject("head");
                    dismissProgressDialog();

                    // error_code 0 means the post was accepted. The list is not reloaded here, so
                    // the new comment does not appear at once.
                    if (head.getInt("error_code") == 0) {
                        ToastCtrl.getInstance().showToast(0, "评论上传成功，审核中...");
                    } else {
                        ToastCtrl.getInstance().showToast(0, "评论失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(Exception e, int type) {
        super.onError(e, type);
        // A failed request only stops the pull indicators; the list keeps its current rows.
        try {
            refreshLayout.refreshFinish(0);
            refreshLayout.loadmoreFinish(0);
        }catch (Exception err){
            err.printStackTrace();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        super.onRefresh(pullToRefreshLayout);
        // Resetting the cursor makes onSuccess clear the list before adding the first page.
        beginNum = 0;
        getComments();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        super.onLoadMore(pullToRefreshLayout);
        // The cursor is left as it is, so the next page continues after the last comment already
        // loaded.
        getComments();
    }
}

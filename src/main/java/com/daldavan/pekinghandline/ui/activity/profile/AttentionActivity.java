/*
 * Shows one of two lists in a single adapter, chosen by the ATTENTION_TYPE extra: followed users
 * or fans, fetched page by page from the server, or private chat conversations built locally from
 * the JMessage IM client. dataType picks which data is loaded and how the adapter renders it.
 * beginNum is the paging cursor: it is reset to 0 on resume, refresh or tab switch, and advanced
 * after each server page. Server replies come back through onSuccess and onError, which replace or
 * extend the list. In conversation mode a long press stores the row in position and opens a
 * two-action dialog, and position is carried across every rebuild of the list.
 */
package com.daldavan.pekinghandline.ui.activity.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.AttentionAdapter;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.AttentionModel;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.utils.GsonUtil;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.res.ResLoader;
import com.daldavan.pekinghandline.utils.widget.pulltorefresh.PullToRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

//关注

public class AttentionActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView lvAttention;
    private List<AttentionModel.AttentionBody.AttentionUser> list;
    private AttentionAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private TextView tvChoosePic,tvEmpty;
    private Dialog choosePicDialog;
    private int intType;
    /**
     * Intent extra key read in init: 1 (the default) shows the follow and fans tabs, 3 shows
     * conversations.
     */
    public static final String ATTENTION_TYPE = "Attention_type";
    /**
     * Index in list of the long-pressed conversation row, or -1 when none; onClick acts on this
     * row.
     */
    private int position = -1;
    private UserInfo myInfo;
    private static final String TAG = "AttentionActivity";

    /**
     * 1 = followed users, 2 = fans, 3 = conversations; sent as "type" in the server request and
     * passed to the adapter.
     */
    private int dataType = 1;
    /**
     * 0 asks for the first page and makes onSuccess replace the list; otherwise it holds the cTime
     * of the last item loaded, so load-more continues after it.
     */
    private long beginNum = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        Intent intent = getIntent();
        intType = intent.getIntExtra(ATTENTION_TYPE,1);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_attention, null);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayout);
        lvAttention = (ListView) view.findViewById(R.id.lvAttention);
        // The refresh listener is this activity, whose onRefresh and onLoadMore overrides below
        // receive the pull gestures.
        refreshLayout.setOnRefreshListener(this);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        RadioGroup rgAttention = (RadioGroup) view.findViewById(R.id.rgAttention);
        addToBase(view);
        list = new ArrayList<>();
        adapter = new AttentionAdapter(this, R.layout.list_item_attention, list);
        lvAttention.setAdapter(adapter);
        lvAttention.setOnItemClickListener(this);
        lvAttention.setOnItemLongClickListener(this);
        // The photo-chooser dialog is reused as a row menu: its first entry becomes delete and its
        // second mark-as-read, and both are routed to onClick.
        choosePicDialog = Utils.createChoosePicDialog(this);
        TextView tvGetPhoto = (TextView) choosePicDialog.findViewById(R.id.tvGetPhoto);
        tvChoosePic = (TextView) choosePicDialog.findViewById(R.id.tvChoosePic);
        tvGetPhoto.setText("删除");
        tvChoosePic.setText("设为已读");
        tvGetPhoto.setTextColor(ResLoader.getColor(R.color.tab_sel));
        tvGetPhoto.setOnClickListener(this);
        tvChoosePic.setOnClickListener(this);
        // Only 1 and 3 are set up here; any other value keeps dataType at 1.
        switch (intType){
            case 1:
                initAction(1,"关注",intent.getStringExtra("fromActivity"));
                tvEmpty.setText("您还没有关注其他人");
                rgAttention.setVisibility(View.VISIBLE);
                rgAttention.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        // A tab switch restarts paging so the new list replaces the old one
                        // instead of appending to it.
                        beginNum = 0;
                        switch (checkedId){
                            case R.id.rbAttention:
                                dataType = 1;
                                tvEmpty.setText("您还没有关注其他人");
                                break;
                            case R.id.rbFans:
                                dataType = 2;
                                tvEmpty.setText("暂时没有关注您的粉丝");
                                break;

                        }
                        adapter.setType(dataType);
                        getResponse();
                    }
                });
                break;
            case 3:
                initAction(1,"站内信",intent.getStringExtra("fromActivity"));
                tvEmpty.setText("您还没有收到站内信");
                rgAttention.setVisibility(View.GONE);
                // Lets onEvent rebuild the conversation list when messages arrive; unregistered in
                // onDestroy.
                JMessageClient.registerEventReceiver(this);
                dataType = 3;
                break;
        }
        // Runs for every type so the adapter matches dataType before any tab change.
        adapter.setType(dataType);
        myInfo = JMessageClient.getMyInfo();
        // When the IM user is known and a UserName extra is present, it opens a chat with that
        // user right away; with no IM user, Utils.checkIMLogin is called instead.
        try {
            if (myInfo != null) {
                String userName = intent.getStringExtra("UserName");
                String nickName = intent.getStringExtra("NickName");
                if (userName != null){
                    // The chat screen's fromActivity label follows dataType: 1 gives the follow
                    // title, 3 the inbox title.
                    startActivity(new Intent(this, ChatActivity.class).putExtra("targetId", userName).putExtra("targetAppKey", "")
                            .putExtra("fromActivity", 1 == dataType?"关注":3 == dataType?"站内信":"").putExtra("convTitle", nickName));
                }
            } else {
                Utils.checkIMLogin(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Server types post asynchronously and finish in onSuccess or onError; type 3 builds the list
     * synchronously and finishes the refresh animation itself.
     */
    private void getResponse(){
        showProgressDialog();
        switch (intType){
            case 1:
            case 2:
                Body body = new Body();
                body.put("type",dataType);
                body.put("beginNum",beginNum);
                body.put("amount",10);
                // This activity receives the callback, and 0 is the request code passed back to
                // it.
                OKHttpClient.doPost(HttpApiContants.GET_ATTENTION_URL, new BaseModel(body), this, 0);
                break;
            case 3:
                List<Conversation> conversationList = JMessageClient.getConversationList();
                Log.d(TAG, "getResponse: "+ GsonUtil.GsonString(conversationList));
                // The long-pressed row follows its user into the rebuilt list, or is gone with it.
                String chosen = position > -1 && position < list.size() ? list.get(position).userId : null;
                // Cleared so that a selection is restored only if its user is found again below.
                position = -1;
                list.clear();
                if (conversationList != null && conversationList.size() > 0){
                    for (Conversation conversation : conversationList){
                        AttentionModel.AttentionBody.AttentionUser attentionUser = new AttentionModel.AttentionBody.AttentionUser();
                        // A single chat is listed only if its target username starts with "bjtt"
                        // and it has a nickname; userId is the name minus those four characters,
                        // and onClick adds the prefix back to find the conversation.
                        if (conversation.getType() == ConversationType.single){
                            try {
                                UserInfo info =(UserInfo) conversation.getTargetInfo();
                                if (info.getUserName() != null){
                                    if (info.getUserName().startsWith("bjtt") && !TextUtils.isEmpty(info.getNickname())){
                                        attentionUser.userId = info.getUserName().substring(4);
                                        if (conversation.getLatestMessage() != null){
                                            // Milliseconds to whole seconds as text, e.g.
                                            // 1500000000123 becomes "1500000000".
                                            attentionUser.cTime = ""+conversation.getLatestMessage().getCreateTime() / 1000;
                                        }

                                        // The avatar becomes a file URI, or an empty string when
                                        // there is no local file.
                                        attentionUser.headPic = info.getAvatarFile() != null? "file://"+info.getAvatarFile().getAbsolutePath():"";
                                        attentionUser.info = conversation.getLatestText();
                                        attentionUser.userName = info.getNickname();
                                        attentionUser.unReadMsgCnt = conversation.getUnReadMsgCnt();
                                        // If this is the long-pressed user, position takes the
                                        // index the row is about to get.
                                        if (attentionUser.userId.equals(chosen)) position = list.size();
                                        list.add(attentionUser);
                                    }else {
                                        conversation.setUnReadMessageCnt(0);//不显示的会话，将未读置为0
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
                Log.d(TAG, "getResponse: list"+GsonUtil.GsonString(list));
                // An empty list hides the refresh layout; the adapter is told to redraw in both
                // cases.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list == null || list.size() == 0){
                            refreshLayout.setVisibility(View.GONE);
                        }else {
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                // Finishes whichever gesture started this call, refresh or load-more.
                try {
                    dismissProgressDialog();
                    refreshLayout.refreshFinish(0);
                    refreshLayout.loadmoreFinish(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onSuccess(String result, int type) {
        super.onSuccess(result, type);
        try {
            dismissProgressDialog();
            try {
                // Both are finished because the same callback serves refresh and load-more.
                refreshLayout.refreshFinish(0);
                refreshLayout.loadmoreFinish(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AttentionModel attentionModel = new Gson().fromJson(result, AttentionModel.class);
            // A first-page reply replaces the list; later pages append to it.
            if (beginNum == 0){
                list.clear();
            }
            List<AttentionModel.AttentionBody.AttentionUser> items = attentionModel.getBody().lists;
            if (items != null && items.size() != 0) {
                // Example: if the last of 10 items has cTime "1500000000", the next load-more
                // sends beginNum 1500000000. An empty page leaves beginNum as it was, so load-more
                // repeats the same request.
                beginNum = Long.parseLong(items.get(items.size() - 1).cTime);
                list.addAll(items);
            }
            if (list == null || list.size() == 0){
                refreshLayout.setVisibility(View.GONE);
            }else {
                refreshLayout.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen, for example back from ChatActivity, reloads from the first
        // page.
        beginNum = 0;
        getResponse();
    }

    @Override
    public void onError(Exception e, int type) {
        super.onError(e, type);
        try {
            refreshLayout.refreshFinish(0);
            refreshLayout.loadmoreFinish(0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        beginNum = 0;
        getResponse();
        // The list is reloaded first, then the base refresh handling runs.
        super.onRefresh(pullToRefreshLayout);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // beginNum is kept so the server sends the next page; in type 3 the whole list is rebuilt
        // anyway.
        getResponse();
        super.onLoadMore(pullToRefreshLayout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Followed users and conversations only show a placeholder toast; fan rows ignore taps.
        if (1 == dataType || 3 == dataType){
            ToastCtrl.getInstance().showToast(0, "此功能在开发中.敬请期待!");
        }
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Only conversations get the menu, and mark-as-read is shown only when the row has unread
        // messages.
        if (dataType == 3){
            this.position = position;
            tvChoosePic.setVisibility(list.get(position).unReadMsgCnt > 0?View.VISIBLE:View.GONE);
            choosePicDialog.show();
        }
        // Returning true consumes the long press only in conversation mode.
        return dataType == 3;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Guards against a row that is gone, e.g. when a message event rebuilt the list without it
        // while the dialog was open.
        if (position <= -1 || position >= list.size())
            return;
        switch (v.getId()){
            case R.id.tvGetPhoto:
                // The "bjtt" prefix is added back to find the IM conversation. On success the row
                // is removed, the selection cleared and the dialog closed; on failure the dialog
                // stays open and a failure toast is shown.
                boolean deleted = JMessageClient.deleteSingleConversation("bjtt" + list.get(position).userId);
                if (deleted){
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                    this.position = -1;
                    choosePicDialog.dismiss();
                }
                ToastCtrl.getInstance().showToast(0, "删除"+ (deleted?"成功":"失败"));
                if (list == null || list.size() == 0){
                    refreshLayout.setVisibility(View.GONE);
                }else {
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tvChoosePic:
                Conversation conversation = JMessageClient.getSingleConversation("bjtt" + list.get(position).userId);
                if (conversation != null){
                    // The row's unread count in list is refreshed on the next rebuild.
                    conversation.resetUnreadCount();
                }
                choosePicDialog.dismiss();
                break;
        }
    }

    /**
     * JMessage calls this on registered receivers; only conversation mode rebuilds, and it does so
     * on the UI thread because it touches list and the adapter.
     */
    public void onEvent(MessageEvent event) {
        if (dataType == 3) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getResponse();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Runs for every type, including type 1, which never registered.
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }
}

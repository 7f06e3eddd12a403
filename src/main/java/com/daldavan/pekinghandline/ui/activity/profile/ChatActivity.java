/*
 * Shows a one-to-one JMessage chat with the user whose name arrives in the TARGET_ID extra, and
 * finishes with a toast when there is no target or no conversation can be made. setUpView loads
 * the conversation into MsgListAdapter and keeps that adapter's message list in list. onEvent,
 * registered in onCreate, appends incoming text from the same user, and sendText appends and sends
 * typed text. onActivityResult copies or removes entries of that shared list by position. onResume
 * enters the conversation and onDestroy unregisters the receiver and exits it, so those calls must
 * stay paired.
 */
package com.daldavan.pekinghandline.ui.activity.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.MsgListAdapter;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.ToastCtrl;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.widget.PasteEditText;
import com.daldavan.pekinghandline.utils.widget.pulltorefresh.DropDownListView;

import java.util.ArrayList;

public class ChatActivity extends BaseActivity {

    private static final String TAG = "ChatActivity";

    /**
     * Request code for the message context menu; onActivityResult reads the copy, delete and
     * forward result codes below only under this request code.
     */
    public static final int REQUEST_CODE_CONTEXT_MENU = 4;
    public static final int RESULT_CODE_COPY = 1;
    public static final int RESULT_CODE_DELETE = 2;
    public static final int RESULT_CODE_FORWARD = 3;
    /**
     * Intent extra keys: setUpView reads the target user name and title, and onResume reads the
     * group id.
     */
    public static final String TARGET_ID = "targetId";
    public static final String TARGET_APP_KEY = "targetAppKey";
    public static final String CONV_TITLE = "convTitle";
    public static final String TARGET_GROUP_ID = "targetGroupId";

    private MsgListAdapter mMsgListAdapter;
    private InputMethodManager manager;
    private PasteEditText mPasteEditText;
    private DropDownListView mListView;
    private TextWatcher watcher;
    private TextView tvSendMessage;

    /**
     * Set only when TARGET_ID is non-empty; onEvent and onResume check it before treating the
     * screen as a single chat.
     */
    private boolean isSingleChat;
    private String mTargetId;
    private Conversation mConversation;
    private ClipboardManager clipboard;

    /**
     * Starts empty and is replaced by the adapter's own list, so context-menu positions index the
     * same messages the list view shows.
     */
    private ArrayList<Message> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_chat, null);
        addToBase(view);
        initView(view);
        setUpView();

        //注册消息接收
        JMessageClient.registerEventReceiver(this);
    }

    protected void initView(View view) {
        mListView = (DropDownListView) view.findViewById(R.id.lv_chat_list);
        mPasteEditText = (PasteEditText) view.findViewById(R.id.et_send_message);
        tvSendMessage = (TextView) view.findViewById(R.id.tv_text_send);

        // Keeps the send button in step with the input: it is clickable and routed to onClick only
        // while the trimmed text is non-empty, so "  " leaves it disabled with no listener.
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = mPasteEditText.getText().toString();
                tvSendMessage.setClickable(!TextUtils.isEmpty(text.trim()));
                tvSendMessage.setOnClickListener(TextUtils.isEmpty(text.trim()) ? null : ChatActivity.this);
            }
        };
        mPasteEditText.addTextChangedListener(watcher);
        // Gaining input focus jumps the chat to its newest message; an empty or missing adapter is
        // skipped so setSelection never gets -1.
        mPasteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ListAdapter adapter = mListView.getAdapter();
                    if (null != adapter) {
                        int count = adapter.getCount();
                        if (count > 0)
                            mListView.setSelection(count - 1);
                    }
                }
            }
        });

        // Any change of scroll state takes focus away from the input box.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                mPasteEditText.clearFocus();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void setUpView() {
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard stays hidden when the screen opens until the user taps the input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        list = new ArrayList<>();
        Intent intent = getIntent();

        mTargetId = intent.getStringExtra(TARGET_ID);
        // The title comes from the CONV_TITLE extra and the "fromActivity" extra is passed on to
        // the base action bar.
        initAction(1, intent.getStringExtra(CONV_TITLE), intent.getStringExtra("fromActivity"));

        // Reuses the stored single conversation with this user when one exists and creates it
        // otherwise; both a missing target and a failed create toast and finish the screen.
        if (!TextUtils.isEmpty(mTargetId)) {
            isSingleChat = true;
            mConversation = JMessageClient.getSingleConversation(mTargetId);
            if (mConversation == null) {
                mConversation = Conversation.createSingleConversation(mTargetId);
            }
            if (mConversation != null) {
                mMsgListAdapter = new MsgListAdapter(this, mConversation, null);
                list = mMsgListAdapter.getMsgList();
            } else {
                ToastCtrl.getInstance().showToast(0, "暂不能建立会话");
                finish();
            }
        } else {
            // only single chats are made here; without a target there is no conversation to show
            ToastCtrl.getInstance().showToast(0, "暂不能建立会话");
            finish();
        }
        // Opens the list on the newest message when the loaded history is non-empty.
        mListView.setAdapter(mMsgListAdapter);
        int count = mListView.getCount();
        if (count > 0) {
            mListView.setSelection(count - 1);
        }
        // Touching the list hides the keyboard and clears input focus; returning false leaves the
        // touch to the list so it still scrolls.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                mPasteEditText.clearFocus();
                return false;
            }
        });
        // Pulling down loads older messages into the adapter, then hands the adapter's new offset
        // to the list before ending the pull.
        mListView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                mMsgListAdapter.dropDownToAddMsg();
                Log.d(TAG, "onDropDown: mMsgListAdapter.dropDownToAddMsg();");
                mListView.setOffset(mMsgListAdapter.getOffset());
                mListView.onDropDownComplete();
            }
        });
    }

    /**
     * Receives messages from JMessageClient and does all list and adapter work inside
     * runOnUiThread, since views may only be touched on the UI thread.
     */
    public void onEvent(MessageEvent event) {
        final Message msg = event.getMessage();
        Log.d(TAG, msg.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msg.getTargetType() == ConversationType.single) {
                    UserInfo userInfo = (UserInfo) msg.getTargetInfo();
                    String targetId = userInfo.getUserName();
                    // Only single-chat messages whose sender user name equals mTargetId are shown
                    // here; the open conversation's unread count is reset because the user is
                    // looking at it.
                    if (isSingleChat && targetId.equals(mTargetId)) {
                        if (mConversation != null) {
                            mConversation.resetUnreadCount();
                        }
                        switch (msg.getContentType()) {
                            case text:
                                // If the adapter's last entry already has this message id, the
                                // list is only redrawn; otherwise the message is appended, so one
                                // message never shows twice.
                                Message lastMsg = null;
                                if (mMsgListAdapter.getCount() > 0) {
                                    lastMsg = mMsgListAdapter.getMessage(mMsgListAdapter.getCount() - 1);
                                }
                                if (lastMsg != null && msg.getId() == lastMsg.getId()) {
                                    mMsgListAdapter.notifyDataSetChanged();
                                } else {
                                    mMsgListAdapter.addMsgToList(msg);
                                }
                                break;
                            case image:
                                final ImageContent content = (ImageContent) msg.getContent();
                                String imgPath = content.getLocalPath();
                                String smallImgPath = content.getLocalThumbnailPath();
                                break;
                            case voice:
                                VoiceContent voiceContent = (VoiceContent) msg.getContent();
                                String voicePath = voiceContent.getLocalPath();
                                int voiceDuration = voiceContent.getDuration();
                                break;
                            case custom:
                                CustomContent customContent = (CustomContent) msg.getContent();
                                customContent.getNumberValue("custom_num");
                                customContent.getBooleanValue("custom_boolean");
                                customContent.getStringValue("custom_string");
                                break;
                            case eventNotification:
                                EventNotificationContent eventNotification = (EventNotificationContent) msg.getContent();
                                switch (eventNotification.getEventNotificationType()) {
                                    default:
                                        break;
                                }
                                break;
                        }
                        // Scrolling is posted so it runs after the list has laid out the new row,
                        // and it happens for every content type handled above.
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                mListView.setSelection(mListView.getAdapter().getCount() - 1);
                            }
                        });
                    }
                } else {
                    ((GroupInfo) msg.getTargetInfo()).getGroupID();
                }
            }
        });
    }

    @Override
    public void onClick(@NonNull View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.et_send_message:
                ListAdapter adapter = mListView.getAdapter();
                final int count = adapter.getCount();
                if (count > 0) {
                    mListView.setSelection(count - 1);
                }
                break;
            case R.id.tv_text_send:
                String contentString = mPasteEditText.getText().toString();
                sendText(contentString);
            default:
                break;
        }
    }

    /**
     * Repeats the trimmed-empty check because it can be reached with text the watcher has not yet
     * checked, and shows a long toast instead of sending.
     */
    private void sendText(@NonNull String contentString) {
        if (TextUtils.isEmpty(contentString.trim())) {
            ToastCtrl.getInstance().showToast(0, "消息不能为空", Toast.LENGTH_LONG);
        } else {
            TextContent content = new TextContent(contentString);
            // Each text message carries the logged-in account's user id in the "othersId" string
            // extra.
            content.setStringExtra("othersId", PrefController.getAccount().getBody().userId);
            // A null message means the conversation could not build one, and the else branch hands
            // off to Utils.checkIMLogin instead of sending.
            Message msg = mConversation.createSendMessage(content);
            if (msg != null) {
                // The list is redrawn when sending completes, whatever the result code, so the row
                // can show its final state.
                msg.setOnSendCompleteCallback(new BasicCallback() {
                    @Override
                    public void gotResult(int i, String s) {
                        mMsgListAdapter.notifyDataSetChanged();
                    }
                });
                // The message is added before sending so it appears at once; clearing the input
                // afterwards makes the watcher disable the send button again.
                mMsgListAdapter.addMsgToList(msg);
                JMessageClient.sendMessage(msg);
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setSelection(mListView.getAdapter().getCount() - 1);
                    }
                });
                mPasteEditText.setText("");
            } else {
                Utils.checkIMLogin(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Marks this single conversation as the one in view each time the screen resumes and
        // redraws to pick up changes made while paused; the group branch enters a group only when
        // the TARGET_GROUP_ID extra is non-zero.
        if (isSingleChat) {
            JMessageClient.enterSingleConversation(mTargetId);
            if (null != mMsgListAdapter) {
                mMsgListAdapter.notifyDataSetChanged();
            }
            Log.i(TAG, "[Life cycle] - onResume");
        } else {
            long groupId = intent.getLongExtra(ChatActivity.TARGET_GROUP_ID, 0);
            if (groupId != 0) {
                JMessageClient.enterGroupConversation(groupId);
            }
        }
    }

    /**
     * Hides the keyboard from the focused view's window token, so nothing is done when no view has
     * focus.
     */
    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            return;
        }
        if (getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
            // A missing result intent gives position -1, which the bounds checks below reject
            // along with any index past the list's end.
            int position = data == null ? -1 : data.getIntExtra("position", -1);
            switch (resultCode) {
                case RESULT_CODE_COPY: // 复制消息
                    if (position > -1 && position < list.size()) {
                        Message msg = list.get(position);
                        // Only text messages are copied, as plain text taken from their
                        // TextContent.
                        if (msg.getContentType() == ContentType.text) {
                            clipboard.setPrimaryClip(ClipData.newPlainText("text/plain", ((TextContent) msg.getContent()).getText()));
                        }
                    }
                    break;
                case RESULT_CODE_DELETE: // 删除消息
                    if (position > -1 && position < list.size()) {
                        // Removes the entry from the shared list the adapter draws from, then
                        // redraws; forward has no action.
                        list.remove(position);
                        mMsgListAdapter.notifyDataSetChanged();
                    }
                    break;
                case RESULT_CODE_FORWARD: // 转发
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The event receiver is removed and the conversation exited before super.onDestroy,
        // matching the register in onCreate and the enter in onResume.
        JMessageClient.unRegisterEventReceiver(this);
        JMessageClient.exitConversation();
        mPasteEditText.removeTextChangedListener(watcher);
        super.onDestroy();
    }
}

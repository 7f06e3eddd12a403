/*
 * Holds a conversation's messages for a ListView, with older pages added at the front and new
 * messages at the end. The constructor loads the newest page of up to 10. dropDownToAddMsg uses
 * the current list size as the skip count, so each call fetches the next older page. getView
 * inflates the chat row and aligns and colours the text by message direction.
 */
package com.daldavan.pekinghandline.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.res.ResLoader;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

/**
 * 聊天消息列表：先显示最新的一页，下拉一次往前加载一页；自己发的靠右，收到的靠左
 */
public class MsgListAdapter extends BaseAdapter {

    /**
     * Size of the first load and of each older page fetched.
     */
    private static final int PAGE_SIZE = 10;
    private final LayoutInflater inflater;
    private final Conversation conversation;
    private final View.OnLongClickListener longClickListener;
    /**
     * getMsgList hands out this same list, so copies and deletes made there change what the
     * adapter shows; notifyDataSetChanged is needed before the ListView shows those changes.
     */
    private final ArrayList<Message> msgList = new ArrayList<>();
    /**
     * 上一次下拉加载的条数
     */
    private int offset;

    public MsgListAdapter(Context context, Conversation conversation, View.OnLongClickListener longClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.conversation = conversation;
        this.longClickListener = longClickListener;
        // Skip 0 from the newest, so this is the most recent page; a shorter conversation just
        // yields fewer messages.
        msgList.addAll(conversation.getMessagesFromNewest(0, PAGE_SIZE));
    }

    /**
     * 加载更早的一页，放到列表前面
     */
    public void dropDownToAddMsg() {
        // The skip count is the number already shown: with 10 loaded, this asks for the 10
        // messages before them, counted back from the newest.
        List<Message> older = conversation.getMessagesFromNewest(msgList.size(), PAGE_SIZE);
        msgList.addAll(0, older);
        // Read through getOffset; it is 0 once no older messages are left.
        offset = older.size();
        notifyDataSetChanged();
    }

    public int getOffset() {
        return offset;
    }

    public void addMsgToList(Message msg) {
        msgList.add(msg);
        notifyDataSetChanged();
    }

    public Message getMessage(int position) {
        return msgList.get(position);
    }

    /**
     * 列表显示的消息，复制、删除都对它操作
     */
    public ArrayList<Message> getMsgList() {
        return msgList;
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat_message, parent, false);
            // Set only when a row is first inflated; recycled rows keep the listener they already
            // have.
            if (longClickListener != null) {
                convertView.setOnLongClickListener(longClickListener);
            }
        }
        Message msg = msgList.get(position);
        boolean send = msg.getDirect() == MessageDirect.send;
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvChatTime);
        TextView tvText = (TextView) convertView.findViewById(R.id.tvChatText);
        tvTime.setText(Utils.getChatTime(msg.getCreateTime(), "MM-dd HH:mm"));
        // Only text content is displayed; any other content type shows as an empty string.
        tvText.setText(msg.getContent() instanceof TextContent ? ((TextContent) msg.getContent()).getText() : "");
        ((LinearLayout.LayoutParams) tvText.getLayoutParams()).gravity = send ? Gravity.RIGHT : Gravity.LEFT;
        tvText.setBackgroundResource(send ? R.drawable.radio_red_sel_border : R.drawable.radio_red_unsel_border);
        tvText.setTextColor(ResLoader.getColor(send ? R.color.white : R.color.text_black));
        return convertView;
    }
}

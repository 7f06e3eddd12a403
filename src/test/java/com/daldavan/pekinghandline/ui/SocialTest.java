/*
 * Drives the app's social screens under Robolectric through the helpers of AppTestCase, mostly by
 * clicking real views and reading the text on screen. Most tests register several users in turn,
 * post or send as one, then switch accounts with register or loginAs and check what the other user
 * sees, so server data and chat history must outlive a change of account within a test. Chat goes
 * through JMessageClient; a message sent to someone who is logged out is delivered when that user
 * next logs in, which is how the two-user tests pass messages back and forth. Each step that
 * depends on an asynchronous answer waits for the expected text or toast before asserting.
 */
package com.daldavan.pekinghandline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.pekinghandline.AppTestCase;
import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.control.HandleResponseCode;
import com.daldavan.pekinghandline.ui.activity.HomeActivity;
import com.daldavan.pekinghandline.ui.activity.InformationActivity;
import com.daldavan.pekinghandline.ui.activity.LoginActivity;
import com.daldavan.pekinghandline.ui.activity.NewsDetailActivity;
import com.daldavan.pekinghandline.ui.activity.PicturePreviewActivity;
import com.daldavan.pekinghandline.ui.activity.profile.AttentionActivity;
import com.daldavan.pekinghandline.ui.activity.profile.ChatActivity;
import com.daldavan.pekinghandline.ui.activity.profile.CollectActivity;
import com.daldavan.pekinghandline.ui.activity.profile.FootPrintActivity;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import cn.jpush.im.android.api.JMessageClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Collects, attention, footprint, chat and the chat notification. */
public class SocialTest extends AppTestCase {

    /**
     * The chat user name is "bjtt" followed by the logged-in account's userId, for example userId
     * 42 gives "bjtt42", so call this right after register or loginAs for the user it should name.
     */
    private static String chatName() {
        return "bjtt" + PrefController.getAccount().getBody().userId;
    }

    /**
     * Opens the post list of one type and waits until the given post text is shown, so callers can
     * look up its row at once.
     */
    private static InformationActivity posts(int type, final String text) {
        final InformationActivity posts = launch(InformationActivity.class, new Intent().putExtra("type", type));
        waitFor("the posts", () -> screen(posts).contains(text));
        return posts;
    }

    /**
     * Opens a chat straight from an intent with the target name and title, skipping the follow
     * check that the post rows apply before chat.
     */
    private static ChatActivity chat(String target, String title) {
        return launch(ChatActivity.class, new Intent().putExtra("targetId", target).putExtra("convTitle", title));
    }

    /**
     * idle lets the main-thread completion of the send run before the caller looks at the list.
     */
    private static void send(ChatActivity chat, String text) {
        setText(chat, R.id.et_send_message, text);
        chat.findViewById(R.id.tv_text_send).performClick();
        idle();
    }

    @Test
    public void collectsListEachKindAndDeleteTheChecked() throws Exception {
        register("爆料人");
        // post returns the text the test later searches for; a second user then registers so the
        // collect is on someone else's post.
        final String hotpot = post("2", "12", "火锅局");
        register("收藏者");
        final InformationActivity eat = posts(2, hotpot);
        row(list(eat, R.id.lvFree), hotpot).findViewById(R.id.tvCollect).performClick();
        waitFor("the collect", () -> "收藏成功！".equals(toast()));
        // The second tap on the same row is answered at once with "already collected", so this
        // check needs no wait.
        row(list(eat, R.id.lvFree), hotpot).findViewById(R.id.tvCollect).performClick();
        assertEquals("您已收藏过了", toast());
        // Seeds collects straight on the server: three of type 1, which the news tab shows, and
        // one of type 2, which the activity tab shows.
        server("setCollect.php", "{\"type\":\"1\",\"optMood\":1,\"infoId\":\"1001\"}");
        server("setCollect.php", "{\"type\":\"1\",\"optMood\":1,\"infoId\":\"1004\"}");
        server("setCollect.php", "{\"type\":\"1\",\"optMood\":1,\"infoId\":\"1003\"}");
        server("setCollect.php", "{\"type\":\"2\",\"optMood\":1,\"infoId\":\"78\"}");

        final CollectActivity collects = launch(CollectActivity.class, new Intent());
        waitFor("the news collects", () -> screen(collects).contains("地铁新线今日开通运营") && screen(collects).contains("一季度全市消费数据发布"));
        list(collects, R.id.lvCollect).performItemClick(row(list(collects, R.id.lvCollect), "地铁新线"), 0, 0);
        Intent detail = shadowOf(collects).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("收藏", detail.getStringExtra("title"));

        collects.findViewById(R.id.rbActive).performClick();
        waitFor("the activity collects", () -> screen(collects).contains("社区读书会"));
        // The seeded activity begins tomorrow at 9:00 in GMT+8; the expected line uses that one
        // date for both begin and end, so the activity must start and end on the same day.
        Calendar begin = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        begin.add(Calendar.DAY_OF_MONTH, 1);
        begin.set(Calendar.HOUR_OF_DAY, 9);
        String day = Utils.getDateToString(begin.getTimeInMillis());
        assertTrue("from begin to end", screen(collects).contains("时间：" + day + " 至 " + day));
        // This canned answer replaces the next collect list with an activity whose picurl list is
        // empty, and the pull of 600 triggers the refresh that fetches it, so a row without
        // pictures must still render.
        reply("getCollectList.php", "{\"head\":{\"error_code\":0,\"error_msg\":\"\"},\"body\":{\"lists\":[{\"id\":\"79\",\"cTime\":\"1\","
                + "\"title\":\"无图的活动\",\"picurl\":[],\"beginTime\":\"1797642000\",\"endTime\":\"1797652800\",\"addr\":\"某处\"}]}}");
        pull(list(collects, R.id.lvCollect), 600);
        waitFor("an activity without pictures", () -> screen(collects).contains("无图的活动"));
        // The server answers the collect list normally again before the tab switch, so the
        // disclosure tab shows the post collected above.
        answerAgain("getCollectList.php");
        collects.findViewById(R.id.rbDiscolse).performClick();
        waitFor("the disclosure collects", () -> screen(collects).contains("【我请客】" + hotpot));

        collects.findViewById(R.id.rbNews).performClick();
        waitFor("the news collects", () -> screen(collects).contains("一季度全市消费数据发布"));
        // Entering edit mode and tapping again with nothing checked must return the button to "编辑"
        // without deleting anything.
        collects.findViewById(R.id.tvRight).performClick();
        collects.findViewById(R.id.tvRight).performClick();
        idle();
        assertEquals("deleting nothing leaves edit mode", "编辑", ((TextView) collects.findViewById(R.id.tvRight)).getText().toString());
        collects.findViewById(R.id.tvRight).performClick();
        idle();
        ((CheckBox) row(list(collects, R.id.lvCollect), "一季度全市消费数据发布").findViewById(R.id.cbNewsOne)).setChecked(true);
        collects.findViewById(R.id.tvRight).performClick();
        waitFor("the reload without it", () -> !screen(collects).contains("一季度全市消费数据发布") && screen(collects).contains("地铁新线"));

        // A null reply makes the delete request fail, which must show the network-error toast and
        // take the progress dialog away.
        reply("setCollect.php", null);
        collects.findViewById(R.id.tvRight).performClick();
        idle();
        ((CheckBox) row(list(collects, R.id.lvCollect), "地铁新线").findViewById(R.id.cbNewsOne)).setChecked(true);
        collects.findViewById(R.id.tvRight).performClick();
        waitFor("the failure", () -> "网络错误".equals(toast()));
        assertFalse("the progress dialog is gone", busy(collects));
        // With normal answers back, only 城市马拉松 is checked; 地铁新线, checked in the failed attempt,
        // must survive, so that check must not carry over into this delete.
        answerAgain("setCollect.php");
        collects.findViewById(R.id.tvRight).performClick();
        idle();
        ((CheckBox) row(list(collects, R.id.lvCollect), "城市马拉松").findViewById(R.id.cbNewsOne)).setChecked(true);
        collects.findViewById(R.id.tvRight).performClick();
        waitFor("the reload with only the checked one gone", () -> !screen(collects).contains("城市马拉松") && screen(collects).contains("地铁新线"));
        assertFalse(busy(collects));
    }

    @Test
    public void followingAndFansFollowTheRows() {
        String firstPhone = register("甲作者");
        final String first = post("2", "13", "拼饭");
        register("乙作者");
        final String second = post("2", "12", "请客");
        InformationActivity own = posts(2, second);
        // The follow and chat icons are hidden on the poster's own rows, checked here while the
        // second author is still logged in.
        assertEquals("own posts hide follow", View.GONE, row(list(own, R.id.lvFree), second).findViewById(R.id.ivAttention).getVisibility());
        assertEquals("and chat", View.GONE, row(list(own, R.id.lvFree), second).findViewById(R.id.ivGoToChat).getVisibility());

        register("关注者");
        final InformationActivity others = posts(2, first);
        row(list(others, R.id.lvFree), first).findViewById(R.id.ivAttention).performClick();
        waitFor("the follow", () -> "已关注".equals(toast()));
        assertTrue(shows(row(list(others, R.id.lvFree), first).findViewById(R.id.ivAttention), R.mipmap.ic_has_attention));
        row(list(others, R.id.lvFree), second).findViewById(R.id.ivAttention).performClick();
        waitFor("the second follow", () -> shows(row(list(others, R.id.lvFree), second).findViewById(R.id.ivAttention), R.mipmap.ic_has_attention));

        // Attention_type 1 opens the followed list; both authors must appear after the two
        // follows.
        final AttentionActivity following = launch(AttentionActivity.class, new Intent().putExtra("Attention_type", 1).putExtra("fromActivity", "我的"));
        waitFor("both followed", () -> screen(following).contains("甲作者") && screen(following).contains("乙作者"));
        // Unfollowing on the post list while the followed list is open only shows up there after
        // pauseAndResume, so the list is expected to reload when the screen comes back.
        row(list(others, R.id.lvFree), second).findViewById(R.id.ivAttention).performClick();
        waitFor("the unfollow", () -> "已取消关注".equals(toast()));
        pauseAndResume(following);
        waitFor("one followed", () -> !screen(following).contains("乙作者") && screen(following).contains("甲作者"));

        // Logged in as the first author again, the fans tab must list the user who followed.
        loginAs(firstPhone, "secret123");
        final AttentionActivity fans = launch(AttentionActivity.class, new Intent().putExtra("Attention_type", 1).putExtra("fromActivity", "我的"));
        fans.findViewById(R.id.rbFans).performClick();
        waitFor("the fan", () -> screen(fans).contains("关注者"));
    }

    @Test
    public void footprintListsOwnPostsAndDeletesTheChecked() {
        register("留足迹");
        // Posts of types 3 and 4 both appear in the footprint; tapping a picture of one opens the
        // picture preview.
        final String kept = post("3", "16", "出租");
        final String gone = post("4", "4", "八卦");
        final FootPrintActivity footprint = launch(FootPrintActivity.class, new Intent());
        waitFor("own posts", () -> screen(footprint).contains(kept) && screen(footprint).contains(gone));
        row(list(footprint, R.id.lvFootPrint), kept).findViewById(R.id.ivDisclosePic).performClick();
        Intent preview = shadowOf(footprint).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());

        // The first tap on tvRight enters edit mode and the second deletes the checked row, after
        // which the list reloads with only the unchecked post.
        footprint.findViewById(R.id.tvRight).performClick();
        idle();
        ((CheckBox) row(list(footprint, R.id.lvFootPrint), gone).findViewById(R.id.cbFootPrint)).setChecked(true);
        footprint.findViewById(R.id.tvRight).performClick();
        waitFor("the reload without it", () -> !screen(footprint).contains(gone) && screen(footprint).contains(kept));
    }

    @Test
    public void twoUsersChatOneAfterTheOther() throws Exception {
        String authorPhone = register("拼饭人");
        final String meal = post("2", "13", "拼午饭");
        // Each chat name is taken right after its register, while that user is the one logged in.
        String author = chatName();
        String chatterPhone = register("聊天者");
        String chatter = chatName();

        final InformationActivity eat = posts(2, meal);
        row(list(eat, R.id.lvFree), meal).findViewById(R.id.tvCollect).performClick();
        waitFor("the collect", () -> "收藏成功！".equals(toast()));
        final CollectActivity collects = launch(CollectActivity.class, new Intent());
        collects.findViewById(R.id.rbDiscolse).performClick();
        waitFor("the collected post", () -> screen(collects).contains(meal));
        // Before following, the chat icon only opens a dialog saying that chat needs a follow;
        // after the follow the same icon opens ChatActivity aimed at the author.
        row(list(collects, R.id.lvCollect), meal).findViewById(R.id.ivGoToChat).performClick();
        assertEquals("关注对方后,才可以聊天哦", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
        row(list(collects, R.id.lvCollect), meal).findViewById(R.id.ivAttention).performClick();
        waitFor("the follow", () -> "已关注".equals(toast()));
        row(list(collects, R.id.lvCollect), meal).findViewById(R.id.ivGoToChat).performClick();
        final ChatActivity toAuthor = (ChatActivity) next(collects);
        assertEquals(author, toAuthor.getIntent().getStringExtra("targetId"));
        send(toAuthor, "你好，还拼饭吗");
        waitFor("the sent message", () -> screen(toAuthor).contains("你好，还拼饭吗"));

        close(toAuthor);
        final HomeActivity home = openHome();
        // The author was logged out when the message was sent, so it is delivered at this login;
        // since no conversation is entered, JMessageClient also shows a notification for it.
        loginAs(authorPhone, "secret123");
        // The fifth tab of the home screen holds the unread badge for chat.
        final View profileTab = ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(4);
        waitFor("the unread badge", () -> profileTab.findViewById(R.id.iv_chat_point).getVisibility() == View.VISIBLE);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("你好，还拼饭吗", shadowOf(notification).getContentText().toString());
        // Sending the notification's intent broadcasts the click that JMessageClient turns into a
        // NotificationClickEvent, and the app must answer it by opening AttentionActivity with the
        // sender's chat name.
        notification.contentIntent.send();
        idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AttentionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(chatter, open.getStringExtra("UserName"));
        // Launching that same intent must go straight on to the chat with the sender, and entering
        // it must clear the unread count to 0.
        final ChatActivity toChatter = (ChatActivity) next(launch(AttentionActivity.class, open));
        waitFor("the received message", () -> screen(toChatter).contains("你好，还拼饭吗"));
        assertEquals(0, JMessageClient.getAllUnReadMsgCount());
        send(toChatter, "拼呀，中午见");
        close(toChatter);

        loginAs(chatterPhone, "secret123");
        // Back as the chatter, the one reply is unread, and the letters list shows it as "nickname
        // | text".
        assertEquals(1, JMessageClient.getAllUnReadMsgCount());
        final AttentionActivity letters = launch(AttentionActivity.class, new Intent().putExtra("Attention_type", 3));
        waitFor("the reply", () -> screen(letters).contains("拼饭人 | 拼呀，中午见"));
    }

    @Test
    public void conversationListShowsUnreadAndLongPressActs() {
        String readerPhone = register("收信人");
        String reader = chatName();
        String firstPhone = register("第一人");
        // Two users each send the reader one message, so the reader starts with two conversations,
        // each with one unread message.
        send(chat(reader, "收信人"), "第一句");
        register("第二人");
        send(chat(reader, "收信人"), "第二句");

        loginAs(readerPhone, "secret123");
        assertEquals(2, JMessageClient.getAllUnReadMsgCount());
        final AttentionActivity letters = launch(AttentionActivity.class, new Intent().putExtra("Attention_type", 3).putExtra("fromActivity", "我的"));
        waitFor("both conversations", () -> screen(letters).contains("第二人 | 第二句") && screen(letters).contains("第一人 | 第一句"));
        assertEquals("1", ((TextView) row(list(letters, R.id.lvAttention), "第二句").findViewById(R.id.tvUnread)).getText().toString());

        ListView rows = list(letters, R.id.lvAttention);
        // The first option of the long-press dialog clears the unread count of the pressed
        // conversation only, so the total drops from 2 to 1.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, "第二句"), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChoosePic).performClick();
        assertEquals(1, JMessageClient.getAllUnReadMsgCount());
        // The dialog for 第一人's row, pressed at position 1, is kept open while a new message moves
        // that conversation to the top; deleting it must still remove 第一人's conversation, not the
        // one now at position 1.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, "第一句"), 1, 0);
        Dialog choice = ShadowDialog.getLatestDialog();
        loginAs(firstPhone, "secret123");
        send(chat(reader, "收信人"), "第三句");
        loginAs(readerPhone, "secret123");
        waitFor("the new message on top", () -> screen(letters).contains("第一人 | 第三句"));
        choice.findViewById(R.id.tvGetPhoto).performClick();
        assertEquals("删除成功", toast());
        idle();
        // The deleted conversation's unread messages leave the total too, so it falls to 0.
        assertFalse("the long-pressed conversation is gone", screen(letters).contains("第三句"));
        assertTrue("the other stays", screen(letters).contains("第二人 | 第二句"));
        assertEquals(0, JMessageClient.getAllUnReadMsgCount());
    }

    @Test
    public void chatPagesHistoryAndShowsArrivingMessages() {
        String friendPhone = register("朋友");
        String friend = chatName();
        String phone = register("话多的人");
        String talker = chatName();
        ChatActivity chat = chat(friend, "朋友");
        // Twelve messages are sent, but reopening the chat must load only the latest 10.
        for (int i = 1; i <= 12; i++) {
            send(chat, "消息" + i);
        }
        final ChatActivity again = chat(friend, "朋友");
        ListView history = list(again, R.id.lv_chat_list);
        assertEquals(10, history.getAdapter().getCount());
        // With the list at its top, a drag from y 10 to y 300 pulls down by 290 pixels, which must
        // load the two older messages for a count of 12.
        history.setSelection(0);
        idle();
        long t = SystemClock.uptimeMillis();
        history.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        history.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        history.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
        assertEquals(12, history.getAdapter().getCount());

        // The friend's reply arrives while the talker's chat is open, so it must be added to that
        // list live, giving 13 rows.
        loginAs(friendPhone, "secret123");
        send(chat(talker, "话多的人"), "你是谁");
        loginAs(phone, "secret123");
        waitFor("the arriving message", () -> screenOf(list(again, R.id.lv_chat_list)).contains("你是谁"));

        // Text of spaces only must not be sent, so the count stays at 13.
        setText(again, R.id.et_send_message, "   ");
        again.findViewById(R.id.tv_text_send).performClick();
        assertEquals("blank text is not sent", 13, list(again, R.id.lv_chat_list).getAdapter().getCount());
        // With the chat logged out, a send must offer the relogin dialog, whose right button logs
        // the chat in again.
        JMessageClient.logout();
        send(again, "还在吗");
        Dialog relogin = ShadowDialog.getLatestDialog();
        assertEquals("您的聊天已被迫下线,是否重新进行登录?", ((TextView) relogin.findViewById(R.id.tvContent)).getText().toString());
        relogin.findViewById(R.id.btnRight).performClick();
        waitFor("the chat login", () -> JMessageClient.getMyInfo() != null);

        // A group id with no conversation makes ChatActivity finish at once with a toast.
        ChatActivity group = launch(ChatActivity.class, new Intent().putExtra(ChatActivity.TARGET_GROUP_ID, 5L));
        assertTrue("no conversation, no chat screen", group.isFinishing());
        assertEquals("暂不能建立会话", toast());
    }

    @Test
    public void chatTimesCountTodayFromLocalMidnight() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set to GMT+8 for the check and restored in finally, so other tests
        // keep their zone even if an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        try {
            Calendar early = Calendar.getInstance();
            early.set(Calendar.HOUR_OF_DAY, 0);
            early.set(Calendar.MINUTE, 30);
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            yesterday.set(Calendar.HOUR_OF_DAY, 23);
            yesterday.set(Calendar.MINUTE, 0);
            // 00:30 today shows only the time, while 23:00 yesterday, just 90 minutes earlier,
            // shows its date too, so "today" must begin at local midnight.
            assertEquals("00:30", Utils.getChatTime(early.getTimeInMillis(), "MM-dd HH:mm"));
            assertEquals(Utils.getDateToString(yesterday.getTimeInMillis(), "MM-dd") + " 23:00",
                    Utils.getChatTime(yesterday.getTimeInMillis(), "MM-dd HH:mm"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void imStatusCodesShowTheirMessages() {
        Activity activity = launch(LoginActivity.class, new Intent());
        String[][] cases = {{"801003", "用户不存在"}, {"898001", "用户已存在"},
                {"801004", "密码错误"}, {"803008", "发送失败，您已被对方拉黑"}};
        for (String[] c : cases) {
            // The true flag asks for the message to be shown, and each listed code must give its
            // own toast text.
            HandleResponseCode.onHandle(activity, Integer.parseInt(c[0]), true);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Code 800013 shows its toast even with false and also opens LoginActivity.
        HandleResponseCode.onHandle(activity, 800013, false);
        assertEquals("登录状态失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // An unlisted code is expected to leave the latest toast text empty.
        HandleResponseCode.onHandle(activity, 1, false);
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }
}

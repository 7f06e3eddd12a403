/*
 * Drives the home news screens end to end through the app's real activities and its stub server,
 * and asserts on visible text, started intents and list sizes. Most tests start from openHome and
 * reach the channel pager's current page list through currentList. Each follow-up screen is
 * reached by tapping a row or view and then starting the captured intent. Lists load
 * asynchronously, so checks on loaded content go through waitFor with a condition instead of
 * asserting at once. Some tests change a server reply with reply before the action that triggers
 * the request.
 */
package com.daldavan.pekinghandline.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.daldavan.pekinghandline.AppTestCase;
import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.HomePagerAdapter;
import com.daldavan.pekinghandline.model.CollectModel;
import com.daldavan.pekinghandline.model.FreeListModel;
import com.daldavan.pekinghandline.ui.activity.ActiveDetailActivity;
import com.daldavan.pekinghandline.ui.activity.ChannelAdminActivity;
import com.daldavan.pekinghandline.ui.activity.CommentActivity;
import com.daldavan.pekinghandline.ui.activity.HomeActivity;
import com.daldavan.pekinghandline.ui.activity.InformationActivity;
import com.daldavan.pekinghandline.ui.activity.LiveListActivity;
import com.daldavan.pekinghandline.ui.activity.LoginActivity;
import com.daldavan.pekinghandline.ui.activity.NewsDetailActivity;
import com.daldavan.pekinghandline.ui.activity.PicturePreviewActivity;
import com.daldavan.pekinghandline.ui.activity.SearchActivity;
import com.daldavan.pekinghandline.ui.activity.WebADActivity;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.widget.gridview.Channel;
import com.daldavan.pekinghandline.utils.widget.gridview.bean.ChannelManage;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home news by channel, detail, comments, search, channel admin, picture preview and web page. */
public class NewsTest extends AppTestCase {

    /**
     * Finds the list of whichever channel page the pager shows now. Each channel page has its own
     * list, so callers fetch it again after every page change, often inside waitFor lambdas,
     * rather than keeping an old reference.
     */
    private static ListView currentList(HomeActivity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.vpHome);
        return (ListView) ((HomePagerAdapter) pager.getAdapter()).getPrimaryItem().findViewById(R.id.lvHome);
    }

    /**
     * The 240dp width qualifier makes the screen narrow enough that the channel strip must scroll
     * horizontally.
     */
    @Test
    @Config(qualifiers = "+w240dp")
    public void homeShowsEachChannelAndPagesIt() {
        final HomeActivity home = openHome();
        assertTrue(screen(home).contains("地铁新线今日开通运营"));

        ((ViewPager) home.findViewById(R.id.vpHome)).setCurrentItem(1);
        // Page 1 is the 24-hour channel; its first item only appears once that page's request
        // returns.
        waitFor("the 24 hours channel", () -> screen(home).contains("【今晨全市有雾】"));
        HorizontalScrollView strip = (HorizontalScrollView) home.findViewById(R.id.hsvTag);
        // The strip hosts its own tab host, separate from the activity's bottom tabs, and its
        // widget holds one tab per channel.
        TabWidget tabs = ((FragmentTabHost) strip.findViewById(android.R.id.tabhost)).getTabWidget();
        ((ViewPager) home.findViewById(R.id.vpHome)).setCurrentItem(tabs.getTabCount() - 1);
        settle();
        // Each channel tab is 70dp wide. With the four default channels this gives 280dp, more
        // than the 240dp screen, which is what makes the strip scroll.
        assertEquals("70dp a channel, wider than a narrow screen", Utils.dip2px(70) * tabs.getTabCount(), tabs.getWidth());
        assertTrue(tabs.getWidth() > strip.getWidth());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertTrue("a tab shows its channel", tabs.getChildTabViewAt(i).getWidth() > 0
                    && ((TextView) tabs.getChildTabViewAt(i)).getText().length() > 0);
        }
        View last = tabs.getChildTabViewAt(tabs.getTabCount() - 1);
        // After jumping to the last channel, the strip must have scrolled so that the whole last
        // tab lies inside its visible window from scrollX to scrollX plus its width.
        assertTrue("the selected channel is in sight", last.getLeft() >= strip.getScrollX()
                && last.getRight() <= strip.getScrollX() + strip.getWidth());
        ((ViewPager) home.findViewById(R.id.vpHome)).setCurrentItem(0);
        idle();

        // A negative pull drags upward to load the next page, which grows the adapter to 12 rows.
        pull(currentList(home), -600);
        waitFor("the next page", () -> currentList(home).getAdapter().getCount() == 12);
        // A positive pull drags down to refresh. The refresh must not add rows the list already
        // holds, so the count stays at 12 once the refreshing text is gone.
        pull(currentList(home), 600);
        waitFor("the refreshed page", () -> !screen(home).contains("正在刷新"));
        assertEquals("seen news are not sent again", 12, currentList(home).getAdapter().getCount());
    }

    /**
     * Rows of different kinds carry different extras: a news row passes a collect model, an
     * activity row passes a free-active model, and web and video rows pass a url.
     */
    @Test
    public void rowsOpenByTheirKind() {
        final HomeActivity home = openHome();
        ListView list = currentList(home);
        Intent news = tap(home, list, "公园春花进入最佳观赏期");
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        // The collect id 1002 is the id of the tapped news row, and the same id appears in the
        // detail URL checked in newsDetailCollectsAndComments.
        assertEquals("1002", ((CollectModel.CollectBody.Collect) news.getSerializableExtra("collect")).id);

        Intent active = tap(home, list, "周末亲子游");
        assertEquals(ActiveDetailActivity.class.getName(), active.getComponent().getClassName());
        assertEquals("77", ((FreeListModel.FreeListBody.FreeActive) active.getSerializableExtra("active")).activeId);

        // The web row is too far down to be laid out at first, so the list scrolls to it before
        // tapping.
        list.smoothScrollToPosition(8);
        waitFor("the web row", () -> screenOf(currentList(home)).contains("春季车展门票限时领取"));
        Intent web = tap(home, currentList(home), "春季车展门票限时领取");
        assertEquals(WebADActivity.class.getName(), web.getComponent().getClassName());
        // fromHome tells the web page it was opened from the home list, which changes what its
        // back button does.
        assertTrue(web.getBooleanExtra("fromHome", false));
        assertTrue(web.getStringExtra("url").contains("detail.html?id=1006"));
        WebADActivity page = (WebADActivity) start(web);
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.wvPage)).getLastLoadedUrl());
        page.findViewById(R.id.ivActionLeft).performClick();
        assertTrue(page.isFinishing());
        // Opened from home, back only finishes the page and starts nothing. Compare
        // theSplashAdPageGoesHomeWhenLeft, where the same button starts HomeActivity.
        assertEquals("back to the home it came from", null, shadowOf(page).getNextStartedActivity());

        ((ViewPager) home.findViewById(R.id.vpHome)).setCurrentItem(2);
        // Page 2 is the video channel; its rows open the same web activity, but with a video page
        // URL.
        waitFor("the video channel", () -> screenOf(currentList(home)).contains("航拍：春天的城市"));
        Intent video = tap(home, currentList(home), "航拍：春天的城市");
        assertEquals(WebADActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("url").contains("video.html?id=1201"));
    }

    @Test
    public void theSplashAdPageGoesHomeWhenLeft() {
        // Without the fromHome extra, the page is treated as the splash ad.
        WebADActivity page = launch(WebADActivity.class, new Intent().putExtra("url", System.getProperty("peking.server") + "promo.html?from=splash"));
        page.findViewById(R.id.ivActionLeft).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortcutsAndPicturesOpenTheirScreens() {
        final HomeActivity home = openHome();
        // The rent shortcut opens the information list with type 3, while the live shortcut opens
        // the live list.
        home.findViewById(R.id.llZFMF).performClick();
        Intent rent = shadowOf(home).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), rent.getComponent().getClassName());
        assertEquals(3, rent.getIntExtra("type", 0));
        home.findViewById(R.id.llBJZB).performClick();
        assertEquals(LiveListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ((ViewPager) home.findViewById(R.id.vpHome)).setCurrentItem(1);
        waitFor("the 24 hours channel", () -> screen(home).contains("【今晨全市有雾】"));
        // In the 24-hour channel, the picture inside a row opens the preview separately from a tap
        // on the row itself.
        currentList(home).getChildAt(0).findViewById(R.id.iv24H).performClick();
        Intent picture = shadowOf(home).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), picture.getComponent().getClassName());
        Activity preview = launch(PicturePreviewActivity.class, picture);
        // A single picture is passed, so the index reads 1/1.
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.tvPictureIndex)).getText().toString());
    }

    @Test
    public void reTappingTheHomeTabScrollsUpAndRefreshes() {
        final HomeActivity home = openHome();
        currentList(home).setSelection(5);
        idle();
        // Child 0 of the activity's bottom tab widget is the home tab, which is already selected.
        // Tapping it again scrolls the list to the top and reloads it.
        View homeTab = ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(0);
        homeTab.performClick();
        idle();
        assertEquals(0, currentList(home).getFirstVisiblePosition());
        // The list is reloaded after the re-tap, and the first page returns to 12 rows.
        waitFor("the refresh answer", () -> currentList(home).getAdapter().getCount() == 12);
    }

    @Test
    public void newsDetailCollectsAndComments() throws Exception {
        HomeActivity home = openHome();
        NewsDetailActivity detail = (NewsDetailActivity) start(tap(home, currentList(home), "公园春花进入最佳观赏期"));
        String url = shadowOf((WebView) detail.findViewById(R.id.wvNewsDetail)).getLastLoadedUrl();
        // Before login the detail URL carries userid 0, the row's id 1002, a did of 86 followed by
        // digits, and the font size M.
        assertTrue(url, url.matches(".*detail\\.html\\?id=1002&userid=0&typeid=0&did=86\\d+&showtype=0&fSize=M"));

        // Collecting while logged out shows a please-log-in toast and starts the login screen.
        detail.findViewById(R.id.ivCollect).performClick();
        assertEquals("请登录", toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        register("读者甲");
        // The detail is restarted after registering so that it reads the logged-in user and asks
        // for the collect flag.
        final NewsDetailActivity again = (NewsDetailActivity) start(detail.getIntent());
        waitFor("the collect flag", () -> shows(again.findViewById(R.id.ivCollect), R.mipmap.ic_star_uncheck));
        again.findViewById(R.id.ivCollect).performClick();
        // Each tap on the star toggles the collect state: the first tap collects it and shows the
        // checked star, the second uncollects it.
        waitFor("collected", () -> "收藏成功！".equals(toast()) && shows(again.findViewById(R.id.ivCollect), R.mipmap.ic_star_checked));
        again.findViewById(R.id.ivCollect).performClick();
        waitFor("uncollected", () -> "取消收藏！".equals(toast()));

        again.findViewById(R.id.tvWriteComment).performClick();
        // The detail activity is kept under a second name and used later to open the comment list.
        Activity dialogOwner = again;
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Sending with an empty box is refused locally with a fill-in-your-comment toast, before
        // any request is made.
        dialog.findViewById(R.id.btnSend).performClick();
        assertEquals("请填写评论内容", toast());
        ((EditText) dialog.findViewById(R.id.etComment)).setText("写得好");
        dialog.findViewById(R.id.btnSend).performClick();
        waitFor("the comment", () -> "评论上传成功，审核中...".equals(toast()));
        // Two kinds of refusal are sent: a JSON head with error_code 1, and a body that is not
        // JSON at all. Both must end with a comment-failed toast and no progress dialog left on
        // screen.
        for (String refusal : new String[]{"{\"head\":{\"error_code\":1,\"error_msg\":\"\"}}", "<html>"}) {
            reply("discuss.php", refusal);
            // Toasts are reset so that the failed toast checked next comes from this round and not
            // from the previous success.
            ShadowToast.reset();
            ((EditText) dialog.findViewById(R.id.etComment)).setText("再写一句");
            dialog.findViewById(R.id.btnSend).performClick();
            waitFor("the refusal", () -> "评论失败".equals(toast()));
            assertFalse("the progress dialog is gone", busy(again));
        }

        dialogOwner.findViewById(R.id.ivComment).performClick();
        // The comment list opened from the detail page shows the comment sent earlier.
        final Activity comments = next(again);
        assertEquals(CommentActivity.class, comments.getClass());
        waitFor("the comment listed", () -> screen(comments).contains("写得好"));
    }

    @Test
    public void commentsHaveReplyThreads() {
        register("读者乙");
        // commentType 1 with infoId 1003 opens the comment list for that item directly, without
        // going through the home screen.
        Intent open = new Intent().putExtra("infoId", "1003").putExtra("commentType", "1");
        final CommentActivity comments = launch(CommentActivity.class, open);
        comments.findViewById(R.id.tvWriteComment).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etComment)).setText("第一条");
        dialog.findViewById(R.id.btnSend).performClick();
        waitFor("the first comment", () -> "评论上传成功，审核中...".equals(toast()));
        ((EditText) dialog.findViewById(R.id.etComment)).setText("第二条");
        dialog.findViewById(R.id.btnSend).performClick();
        // The second send is not awaited by toast; settle lets it finish before the refresh pull.
        settle();
        pull(comments.findViewById(R.id.lvComment), 600);
        // A comment with no replies shows a no-replies-yet label next to its text.
        waitFor("both comments", () -> screen(comments).contains("第二条 | 暂无回复") && screen(comments).contains("第一条"));

        ListView list = (ListView) comments.findViewById(R.id.lvComment);
        // Position 1 holds the first comment, so tapping it opens that comment's reply thread as a
        // new comment activity.
        list.performItemClick(list.getChildAt(1), 1, 0);
        final CommentActivity thread = (CommentActivity) next(comments);
        ListView threadList = (ListView) thread.findViewById(R.id.lvComment);
        // Tapping the thread's head row opens the comment dialog as a reply to it.
        threadList.performItemClick(threadList.getChildAt(0), 0, 0);
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etComment)).setText("回复你");
        dialog.findViewById(R.id.btnSend).performClick();
        waitFor("the reply", () -> "评论上传成功，审核中...".equals(toast()));
        pull(thread.findViewById(R.id.lvComment), 600);
        // The reply is listed with the replied-to user and the original text after //@.
        waitFor("the reply listed", () -> screen(thread).contains("回复你 //@读者乙 第一条"));

        final CommentActivity reopened = launch(CommentActivity.class, open);
        // A fresh launch of the same list shows the first comment's reply count as 1.
        waitFor("the reply count", () -> screen(reopened).contains("第一条 | 回复数：1"));
    }

    @Test
    public void commentingNeedsLoginAndText() {
        // No user is registered in this test, so writing a comment only asks for login.
        CommentActivity comments = launch(CommentActivity.class, new Intent().putExtra("infoId", "1004").putExtra("commentType", "1"));
        comments.findViewById(R.id.tvWriteComment).performClick();
        assertEquals("请登录", toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchListsMatchingNews() {
        HomeActivity home = openHome();
        home.findViewById(R.id.ivActionRightTwo).performClick();
        final SearchActivity search = (SearchActivity) next(home);
        EditText words = (EditText) search.findViewById(R.id.etSearch);
        words.setText("地铁");
        // The clear icon becomes visible as soon as the box holds text.
        assertEquals(View.VISIBLE, search.findViewById(R.id.ivClear).getVisibility());
        // The search runs on the keyboard's search action, not on each key typed.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the results", () -> screen(search).contains("地铁新线今日开通运营"));
        // Results only include matches, so news without the word is absent.
        assertFalse(screen(search).contains("公园春花"));

        Intent detail = tap(search, (ListView) search.findViewById(R.id.lvNews), "地铁新线今日开通运营");
        // A result opens the news detail with the title set to search, carrying collect id 1001.
        assertEquals("搜索", detail.getStringExtra("title"));
        assertEquals("1001", ((CollectModel.CollectBody.Collect) detail.getSerializableExtra("collect")).id);

        search.findViewById(R.id.ivClear).performClick();
        assertEquals("", words.getText().toString());
        // Moves the main looper's clock ahead by 600 ms, so delayed work posted in that window
        // runs before the second search starts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        words.setText("没有这样的新闻");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query with no matches shows a no-data toast instead of a list.
        waitFor("no match", () -> "暂无您搜索的数据".equals(toast()));
    }

    @Test
    public void channelAdminMovesReordersAndSavesChannels() {
        final HomeActivity home = openHome();
        home.findViewById(R.id.ivAddChannel).performClick();
        final ChannelAdminActivity admin = (ChannelAdminActivity) next(home);
        // The admin screen lists the user's four channels under the header and edit button,
        // followed by each group of further channels, here the recommended and interest groups.
        assertTrue(screen(admin), screen(admin).contains("我的频道 | 排序或删除 | 推荐 | 24小时 | 视频 | 本地 | 推荐 | 本地 | 美食 | 兴趣 | 体育 | 财经 | 科技"));

        GridView mine = (GridView) admin.findViewById(R.id.dgvRecommend);
        // This enters edit mode, where tapping one of the user's channels removes it.
        admin.findViewById(R.id.tvEditOrDel).performClick();
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        idle();
        // The first three channels cannot be removed, so tapping item 0 leaves the count at 4.
        assertEquals("the first three stay", 4, mine.getAdapter().getCount());
        // Item 3 is the local channel. Removing it sends it back to its own group, leaving 3
        // channels.
        mine.performItemClick(mine.getChildAt(3), 3, 0);
        waitFor("本地 moved to its group", () -> mine.getAdapter().getCount() == 3);

        // Each group's grid is tagged with its group name inside the channel layout.
        GridView interests = (GridView) ((View) admin.findViewById(R.id.llChannel)).findViewWithTag("兴趣");
        // In the interest group, item 1 is finance and item 0 is sports. Adding finance first and
        // then sports gives recommend, 24-hour, video, finance, sports.
        interests.performItemClick(interests.getChildAt(1), 1, 0);
        waitFor("财经 added", () -> mine.getAdapter().getCount() == 4 && screen(admin).contains("视频 | 财经"));
        interests.performItemClick(interests.getChildAt(0), 0, 0);
        waitFor("体育 added", () -> mine.getAdapter().getCount() == 5);

        // A long press picks up item 4 (sports), and an ACTION_UP over item 3 drops it there,
        // swapping it ahead of finance.
        mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(4), 4, 0);
        View target = mine.getChildAt(3);
        long t = android.os.SystemClock.uptimeMillis();
        mine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, target.getLeft() + 5, target.getTop() + 5, 0));
        idle();
        assertTrue(screen(admin), screen(admin).contains("视频 | 体育 | 财经"));
        // Dropping finance onto item 1 would place it among the first three channels, so the order
        // stays unchanged.
        mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(4), 4, 0);
        target = mine.getChildAt(1);
        mine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, target.getLeft() + 5, target.getTop() + 5, 0));
        idle();
        assertTrue("the first three stay", screen(admin).contains("推荐 | 24小时 | 视频 | 体育 | 财经"));

        // Outside edit mode, tapping a channel selects it: item 3 (sports) is returned as selTab
        // 3.
        admin.findViewById(R.id.tvEditOrDel).performClick();
        mine.performItemClick(mine.getChildAt(3), 3, 0);
        assertEquals(3, shadowOf(admin).getResultIntent().getIntExtra("selTab", 0));
        // Pausing the admin screen saves the channel order locally and uploads it to the server as
        // a comma-joined infos list.
        pause(admin);
        List<String> saved = new ArrayList<>();
        for (Channel channel : ChannelManage.getManage().getUserChannel("1")) {
            saved.add(channel.getName());
        }
        assertEquals("[推荐, 24小时, 视频, 体育, 财经]", saved.toString());
        waitFor("the interests uploaded", () -> server("getInterest.php", "{}").contains("\"infos\":\"推荐,24小时,视频,体育,财经\""));

        // The admin result is handed back to home. Home then rebuilds its tabs in the new order
        // and opens the sports page, whose first story then shows.
        shadowOf(home).receiveResult(admin.getIntent(), Activity.RESULT_OK, shadowOf(admin).getResultIntent());
        pauseAndResume(home);
        waitFor("the rebuilt tabs on 体育", () -> screen(home).contains("推荐 | 24小时 | 视频 | 体育 | 财经")
                && screenOf(currentList(home)).contains("城市马拉松报名明日开启"));
    }
}

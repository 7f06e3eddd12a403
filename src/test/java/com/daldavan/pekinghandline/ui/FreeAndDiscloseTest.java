/*
 * Robolectric tests that drive the free tab, the activity detail, the disclose square and form,
 * the information lists and the live list, checking started intents, toasts, dialog texts and list
 * contents. Each test begins from openHome or launch, registers an account when a step needs
 * login, and reads results from the shared helpers of AppTestCase. Dialogs are always read through
 * the latest shown dialog, so each step depends on the click just before it having opened the
 * dialog it expects. The private helpers wrap the free tab's wheel filter, opening the disclose
 * form for a board, and reading or tapping rows of the expandable live list.
 */
package com.daldavan.pekinghandline.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.pekinghandline.AppTestCase;
import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.model.CollectModel;
import com.daldavan.pekinghandline.model.FreeBannerModel;
import com.daldavan.pekinghandline.model.FreeListModel;
import com.daldavan.pekinghandline.model.ZhiBoModel;
import com.daldavan.pekinghandline.ui.activity.ActiveDetailActivity;
import com.daldavan.pekinghandline.ui.activity.HomeActivity;
import com.daldavan.pekinghandline.ui.activity.InformationActivity;
import com.daldavan.pekinghandline.ui.activity.LiveListActivity;
import com.daldavan.pekinghandline.ui.activity.LoginActivity;
import com.daldavan.pekinghandline.ui.activity.NewsDetailActivity;
import com.daldavan.pekinghandline.ui.activity.PicturePreviewActivity;
import com.daldavan.pekinghandline.ui.activity.profile.CollectActivity;
import com.daldavan.pekinghandline.ui.activity.profile.FootPrintActivity;
import com.daldavan.pekinghandline.utils.widget.wheel.AbstractWheel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Free activities, their detail, the disclose square and form, the information lists and the live list. */
public class FreeAndDiscloseTest extends AppTestCase {

    /**
     * Every dialog lookup in this class goes through here, so a step that opens another dialog in
     * between changes which dialog the following lines read.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A text of the latest dialog, or null if it has no such view. */
    private static String dialogText(int id) {
        // findViewById gives null when the id is not in the latest dialog's layout; a found view
        // is cast to TextView, so asking for a non-text id throws ClassCastException.
        View view = dialog().findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Sets the free tab's two wheels and confirms; each wheel answers as a drag to that row does. */
    private static void filter(View free, int area, int time) {
        // Both wheels sit in the dialog the area row opens, so the time is set here as well;
        // setCurrentItem puts each wheel on the row directly instead of simulating a drag.
        free.findViewById(R.id.llArea).performClick();
        ((AbstractWheel) dialog().findViewById(R.id.wvvWheel_one)).setCurrentItem(area);
        ((AbstractWheel) dialog().findViewById(R.id.wvvWheel_two)).setCurrentItem(time);
        // Confirm applies both wheel positions at once; the caller still has to settle before the
        // list shows the filtered rows.
        dialog().findViewById(R.id.tvConfrim).performClick();
    }

    @Test
    public void freeTabListsFiltersAndOpensActivities() throws Exception {
        final HomeActivity home = openHome();
        final View free = tab(home, 1, "free");
        // The order must match the banner's page order, because the next assertion indexes this
        // array by the pager's current item.
        final String[] upcoming = {"周末亲子游", "社区读书会", "城市骑行", "免费书法课", "春季植树"};
        settle();
        assertEquals("the title follows the banner", upcoming[((ViewPager) free.findViewById(R.id.vpBanner)).getCurrentItem()],
                text(free, R.id.tvBannerTitle));
        // Closed activities never reach the free list; the closed one is only reachable from the
        // collect list, as the login test shows.
        assertFalse("closed activities are not listed", screenOf(free).contains("冬季冰雪节"));
        ListView lvFree = list(home, R.id.lvFree);
        // The list is not yet showing its last row, so the same pull that later loads more must
        // not bring up the loading text here.
        pull(lvFree, -600);
        assertFalse("a drag inside the list scrolls it", screenOf(free).contains("正在加载"));
        // Selecting the last row puts the list at its end, which is what lets the next identical
        // pull start loading.
        lvFree.setSelection(lvFree.getCount() - 1);
        idle();
        pull(lvFree, -600);
        assertTrue("at its end the list loads more", screenOf(free).contains("正在加载"));
        settle();
        // The expected 6 is the five titles above plus one row from the next page; a row repeated
        // across pages would push the count above 6.
        assertEquals("a later page repeats none", upcoming.length + 1, lvFree.getAdapter().getCount());

        // Area row 4 with time row 0 narrows the list to a count of 2 and sets the area label to
        // the district.
        filter(free, 4, 0);
        settle();
        assertEquals("the Haidian activity", 2, lvFree.getAdapter().getCount());
        assertTrue(screenOf(free).contains("社区读书会"));
        assertEquals("海淀区", text(free, R.id.tvArea));

        // The time row opens the same two-wheel dialog; reset and a wheel change are both made and
        // then cancelled.
        free.findViewById(R.id.llTime).performClick();
        dialog().findViewById(R.id.tvReset).performClick();
        ((AbstractWheel) dialog().findViewById(R.id.wvvWheel_two)).setCurrentItem(2);
        dialog().findViewById(R.id.tvCancel).performClick();
        idle();
        // Cancel must drop both the reset and the moved wheel, so the area label still shows the
        // earlier filter.
        assertEquals("cancel keeps the filter", "海淀区", text(free, R.id.tvArea));

        // Area row 0 with time row 2 gives the tomorrow label, and only the activity at the
        // library address stays listed.
        filter(free, 0, 2);
        settle();
        assertEquals("明天", text(free, R.id.tvTime));
        assertTrue("tomorrow's activity", screenOf(free).contains("地址：海淀区图书馆三层") && !screenOf(free).contains("地址：朝阳公园南门"));

        // A positive distance pulls from the top, which refreshes instead of loading more; the
        // refresh must reuse the time filter, so the count stays at 2.
        pull(lvFree, 600);
        assertTrue(screenOf(free).contains("正在刷新"));
        settle();
        assertEquals("a refresh keeps the filter", 2, lvFree.getAdapter().getCount());
        // tap returns the intent started from the row; its "active" extra carries the row's
        // serialized activity, here with id "78".
        Intent row = tap(home, list(home, R.id.lvFree), "地址：海淀区图书馆三层");
        assertEquals("78", ((FreeListModel.FreeListBody.FreeActive) row.getSerializableExtra("active")).activeId);
        // The join button inside a row opens the same detail screen as tapping the row itself.
        row(list(home, R.id.lvFree), "地址：海淀区图书馆三层").findViewById(R.id.btnJoin).performClick();
        assertEquals(ActiveDetailActivity.class.getName(), startedClass(home));
        // The banner page's tag holds the activity it shows, so the started detail must carry an
        // activity with the same title.
        View banner = ((ViewPager) free.findViewById(R.id.vpBanner)).getChildAt(0);
        banner.performClick();
        Intent bannerActive = shadowOf(home).getNextStartedActivity();
        assertEquals(ActiveDetailActivity.class.getName(), bannerActive.getComponent().getClassName());
        assertEquals(((FreeListModel.FreeListBody.FreeActive) banner.getTag()).activeTitle,
                ((FreeListModel.FreeListBody.FreeActive) bannerActive.getSerializableExtra("active")).activeTitle);

        ViewPager pager = (ViewPager) free.findViewById(R.id.vpBanner);
        // turns reports whether the pager advances on its own; switching to tab 0 must stop that,
        // and returning to the free tab must restart it.
        assertTrue("the banner turns", turns(pager));
        tab(home, 0, "home");
        assertFalse("and stops while another tab shows", turns(pager));
        tab(home, 1, "free");
        assertTrue("and turns again on return", turns(pager));
    }

    @Test
    public void activeDetailCollectsAndJoins() {
        final HomeActivity home = openHome();
        // register returns the new account's phone, used below to check the join form's prefill.
        String phone = register("报名者");
        final View free = tab(home, 1, "free");
        waitFor("the activities", () -> screenOf(free).contains("地址：东城区护城河公园"));
        final ActiveDetailActivity detail = (ActiveDetailActivity) start(tap(home, list(home, R.id.lvFree), "地址：东城区护城河公园"));
        settle();
        // The star in the action bar collects the activity; the toast confirms it, then the icon
        // must switch to the checked star.
        detail.findViewById(R.id.ivActionRightOne).performClick();
        waitFor("the collect", () -> "收藏成功！".equals(toast()));
        assertTrue(shows(detail.findViewById(R.id.ivActionRightOne), R.mipmap.ic_star_checked));

        detail.findViewById(R.id.btnJoin).performClick();
        final Dialog join = dialog();
        assertEquals("prefilled with the account's phone", phone, dialogText(R.id.etPhone));
        ((TextView) join.findViewById(R.id.etPhone)).setText("");
        join.findViewById(R.id.btnConfirm).performClick();
        // An empty phone is rejected before any length check.
        assertEquals("请输入电话号码", toast());
        ((TextView) join.findViewById(R.id.etPhone)).setText("1380013800");
        join.findViewById(R.id.btnConfirm).performClick();
        // "1380013800" has ten digits, so the eleven-digit check rejects it.
        assertEquals("请输入正确的11位电话号码", toast());
        ((TextView) join.findViewById(R.id.etPhone)).setText("13900139000");
        ((TextView) join.findViewById(R.id.etMail)).setText("rider@example.com");
        // Eleven digits and a mail address pass, and after the success toast the join dialog must
        // be closed.
        join.findViewById(R.id.btnConfirm).performClick();
        waitFor("the join", () -> "报名成功".equals(toast()));
        assertFalse(join.isShowing());

        // Closing the detail makes the next tap start a fresh ActiveDetailActivity, so the star
        // and the prefill have to come from stored state, not from the old instance.
        close(detail);
        final ActiveDetailActivity again = (ActiveDetailActivity) start(tap(home, list(home, R.id.lvFree), "地址：东城区护城河公园"));
        settle();
        assertTrue("the star remembers", shows(again.findViewById(R.id.ivActionRightOne), R.mipmap.ic_star_checked));
        again.findViewById(R.id.btnJoin).performClick();
        // After a join the form is prefilled with the last submitted phone and mail instead of the
        // account's own phone.
        assertEquals("prefilled from the join", "13900139000", dialogText(R.id.etPhone));
        assertEquals("rider@example.com", dialogText(R.id.etMail));
    }

    @Test
    public void joiningNeedsLoginAndAnOpenActivity() {
        final HomeActivity home = openHome();
        final View free = tab(home, 1, "free");
        waitFor("the activities", () -> screenOf(free).contains("地址：海淀区图书馆三层"));
        ActiveDetailActivity detail = (ActiveDetailActivity) start(tap(home, list(home, R.id.lvFree), "地址：海淀区图书馆三层"));
        detail.findViewById(R.id.btnJoin).performClick();
        // Without login the join button only shows a toast and starts LoginActivity from the
        // detail screen.
        assertEquals("请登录", toast());
        assertEquals(LoginActivity.class.getName(), startedClass(detail));

        register("错过者");
        // Collecting info 76 for the new account through setCollect.php makes the closed activity,
        // which the free list hides, reachable from the collect list.
        server("setCollect.php", "{\"type\":\"2\",\"optMood\":1,\"infoId\":\"76\"}");
        final CollectActivity collects = launch(CollectActivity.class, new Intent());
        collects.findViewById(R.id.rbActive).performClick();
        waitFor("the closed activity", () -> screen(collects).contains("冬季冰雪节"));
        Activity closed = start(tap(collects, list(collects, R.id.lvCollect), "冬季冰雪节"));
        // A closed activity shows the ended label on a disabled join button.
        assertEquals("已结束", text(closed, R.id.btnJoin));
        assertFalse(closed.findViewById(R.id.btnJoin).isEnabled());
    }

    @Test
    public void squareTilesOpenTheirLists() {
        final HomeActivity home = openHome();
        View square = tab(home, 2, "disclose");
        int[] tiles = {R.id.fl_YRCF, R.id.fl_ZFMF, R.id.fl_XLBG, R.id.fl_XQJY, R.id.fl_QZJY};
        // tiles[type - 2] pairs the first tile with type 2 and the last with type 6; the default 0
        // of getIntExtra fails the check if the extra is missing.
        for (int type = 2; type <= 6; type++) {
            square.findViewById(tiles[type - 2]).performClick();
            // getNextStartedActivity consumes the intent, so each pass reads only the one its own
            // click started.
            Intent list = shadowOf(home).getNextStartedActivity();
            assertEquals(InformationActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(type, list.getIntExtra("type", 0));
        }
        square.findViewById(R.id.fl_ZZGC).performClick();
        assertEquals(LiveListActivity.class.getName(), startedClass(home));

        // Without login the broadcast tile shows a login dialog whose right button opens
        // LoginActivity; once logged in, it only shows a not-yet-available toast.
        square.findViewById(R.id.fl_WYZB).performClick();
        assertEquals("请先进行登录", dialogText(R.id.tvContent));
        dialog().findViewById(R.id.btnRight).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(home));
        register("主播");
        square.findViewById(R.id.fl_WYZB).performClick();
        assertEquals("此功能在开发中.敬请期待!", toast());
    }

    @Test
    public void informationListShowsPostsAndActsOnThem() throws Exception {
        // Registering first lets the report and comment steps below run as a logged-in user.
        register("租客");
        final InformationActivity rent = launch(InformationActivity.class, new Intent().putExtra("type", 3));
        waitFor("the posts", () -> screen(rent).contains("两居室出租") && screen(rent).contains("求租一居室"));
        // The title and the button text follow the type extra; for type 3 rows also carry a
        // bracketed plate prefix before the post title.
        assertEquals("租房买房", text(rent, R.id.tvTitle));
        assertEquals("我要租房", text(rent, R.id.btnBao));
        assertTrue(screen(rent).contains("【出租】两居室出租"));
        waitFor("the banner", () -> text(rent, R.id.tvBannerTitle).length() > 0);
        ViewPager pager = (ViewPager) rent.findViewById(R.id.vpBanner);
        assertTrue("the banner turns", turns(pager));
        // Pausing the screen must stop the banner, and resuming must restart it, matching the tab
        // switch on the free tab.
        pause(rent);
        assertFalse("and stops while the screen is left", turns(pager));
        resume(rent);
        assertTrue("and turns again on return", turns(pager));
        View banner = pager.getChildAt(0);
        banner.performClick();
        Intent news = shadowOf(rent).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        // Here the banner tag is a banner picture, not an activity, and the news detail receives
        // it as a collect carrying the same title.
        assertEquals(((FreeBannerModel.FreeBannerBody.BannerPic) banner.getTag()).title,
                ((CollectModel.CollectBody.Collect) news.getSerializableExtra("collect")).title);

        View flat = row(list(rent, R.id.lvFree), "两居室出租");
        // Tapping the second of a post's three pictures opens the preview at index 1 with all
        // three URLs.
        flat.findViewById(R.id.ivPicTwo).performClick();
        Intent preview = shadowOf(rent).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("image_index", -1));
        assertEquals(3, preview.getStringArrayListExtra("image_urls").size());

        // A comment posted to info 90 with type 3 through discuss.php must appear in the thread
        // opened from the row, whose commentType extra is the list type as a string.
        server("discuss.php", "{\"type\":\"3\",\"infoId\":\"90\",\"content\":\"几楼？有电梯吗\"}");
        flat.findViewById(R.id.tvDiscloseComment).performClick();
        Intent comments = shadowOf(rent).getNextStartedActivity();
        assertEquals("3", comments.getStringExtra("commentType"));
        final Activity thread = start(comments);
        waitFor("the post's comments", () -> screen(thread).contains("几楼？有电梯吗"));

        flat.findViewById(R.id.tvReport).performClick();
        // Confirming the report dialog ends with the thank-you toast.
        dialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("感谢您的反馈", toast());
    }

    /** From a list's "我要…" to the form with that board chosen, on the disclose tab. */
    private static View form(HomeActivity home, int type) {
        // Home must already be open, since the form is found on its disclose fragment; the list
        // finishes itself once its button is tapped.
        InformationActivity list = launch(InformationActivity.class, new Intent().putExtra("type", type));
        list.findViewById(R.id.btnBao).performClick();
        assertTrue(list.isFinishing());
        // The board's wheel dialog is awaited only after home is paused and resumed, the point at
        // which the form for the chosen board is expected to open.
        pauseAndResume(home);
        waitFor("the board's wheel", () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.wvWheel) != null);
        return home.getSupportFragmentManager().findFragmentByTag("disclose").getView();
    }

    @Test
    public void discloseFormReleasesAPostWithPictures() throws Exception {
        final HomeActivity home = openHome();
        register("晒图人");
        View disclose = form(home, 2);
        ((AbstractWheel) dialog().findViewById(R.id.wvWheel)).setCurrentItem(1);
        dialog().findViewById(R.id.tvWheelConfrim).performClick();
        idle();
        assertEquals("【AA制】", text(disclose, R.id.tvPlate));
        ((TextView) disclose.findViewById(R.id.etPlateTitle)).setText("周五 AA 烤肉");
        ((TextView) disclose.findViewById(R.id.etContent)).setText("五道口，四人成行。");

        installCamera();
        final GridView pictures = (GridView) disclose.findViewById(R.id.gvChoosePic);
        // Taking a photo first requests the camera permission; the answer is passed back with the
        // request's own code and grant result 0, which is PERMISSION_GRANTED.
        pictures.getChildAt(1).findViewById(R.id.ivUpload).performClick();
        dialog().findViewById(R.id.tvGetPhoto).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // The capture intent names an output URI in EXTRA_OUTPUT; the test writes a picture's
        // bytes to it, delivers RESULT_OK, and crop(home) finishes the crop step that follows.
        Intent shot = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
                .openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        out.write(java.nio.file.Files.readAllBytes(picture(new File(Environment.getExternalStorageDirectory(), "Pictures/shot.jpg")).toPath()));
        out.close();
        shadowOf(home).receiveResult(shot, Activity.RESULT_OK, null);
        crop(home);
        idle();
        pictures.getChildAt(1).findViewById(R.id.ivUpload).performClick();
        dialog().findViewById(R.id.tvChoosePic).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivity();
        File chosen = picture(new File(Environment.getExternalStorageDirectory(), "Pictures/grill.jpg"));
        // The gallery result carries the chosen file's URI as its data, and it also passes through
        // the crop step.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        crop(home);
        idle();
        // After two pictures the add cell has moved to child 2 and child 1 shows its clear button.
        assertEquals("two pictures and the add cell", View.VISIBLE, pictures.getChildAt(2).findViewById(R.id.ivUpload).getVisibility());
        assertEquals(View.VISIBLE, pictures.getChildAt(1).findViewById(R.id.ivClear).getVisibility());

        // With release.php answering null the release fails with the network error toast, and the
        // progress dialog must be gone afterwards; answerAgain lets the second try through.
        reply("release.php", null);
        disclose.findViewById(R.id.btnConfirm).performClick();
        waitFor("the lost release", () -> "网络错误".equals(toast()));
        assertFalse("the progress dialog is gone", busy(home));
        answerAgain("release.php");
        disclose.findViewById(R.id.btnConfirm).performClick();
        waitFor("the released post", () -> "爆料上传成功！".equals(dialogText(R.id.tvDialogTitle)));
        // A successful release clears the form, so confirming again fails first on the board
        // check, before title or content.
        assertEquals("the form is cleared", "", text(disclose, R.id.etPlateTitle));
        dialog().findViewById(R.id.btnRight).performClick();
        disclose.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请选择爆料的板块", toast());

        final InformationActivity eat = launch(InformationActivity.class, new Intent().putExtra("type", 2));
        // The released post appears in board 2's list with its plate prefix.
        waitFor("the post in its board", () -> screen(eat).contains("【AA制】周五 AA 烤肉"));
        row(list(eat, R.id.lvFree), "周五 AA 烤肉").findViewById(R.id.ivDisclosePic).performClick();
        Intent preview = shadowOf(eat).getNextStartedActivity();
        // The preview lists both uploaded pictures, and the second URL holds the server's picture
        // path.
        assertEquals("both pictures uploaded", 2, preview.getStringArrayListExtra("image_urls").size());
        assertTrue(preview.getStringArrayListExtra("image_urls").get(1).contains("/pic/"));
        final FootPrintActivity footprint = launch(FootPrintActivity.class, new Intent());
        waitFor("the post in the footprint", () -> screen(footprint).contains("周五 AA 烤肉"));
    }

    @Test
    public void discloseFormChecksItsFieldsAndLogin() {
        final HomeActivity home = openHome();
        View disclose = form(home, 5);
        // Confirming the wheel without moving it picks row 0, which for board 5 gives the plate
        // shown below.
        dialog().findViewById(R.id.tvWheelConfrim).performClick();
        idle();
        assertEquals("【找男朋友】", text(disclose, R.id.tvPlate));
        // The checks run in order title, content, then login, so the login dialog only shows once
        // both fields are filled.
        disclose.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请输入爆料的标题", toast());
        ((TextView) disclose.findViewById(R.id.etPlateTitle)).setText("周末爬山");
        disclose.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请输入爆料的内容", toast());
        ((TextView) disclose.findViewById(R.id.etContent)).setText("香山，找个伴。");
        disclose.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请先进行登录", dialogText(R.id.tvContent));
    }

    private static ExpandableListView lives(Activity activity) {
        return (ExpandableListView) activity.findViewById(R.id.lvZhiBoExpandable);
    }

    /** The nicknames in a group of the live list: 0 lives, 1 replays. */
    private static String group(Activity activity, int group) {
        StringBuilder names = new StringBuilder();
        // Each nickname is followed by ';', so a check for "name;" fails on a longer nickname that
        // merely begins with the name.
        for (int i = 0; i < lives(activity).getExpandableListAdapter().getChildrenCount(group); i++) {
            names.append(((ZhiBoModel.LiveBean) lives(activity).getExpandableListAdapter().getChild(group, i)).getNickname()).append(';');
        }
        return names.toString();
    }

    /** Taps the first row of the group whose title contains the text. */
    private static void watch(Activity activity, int group, String title) {
        ExpandableListView list = lives(activity);
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            if (((ZhiBoModel.LiveBean) list.getExpandableListAdapter().getChild(group, i)).getTitle().contains(title)) {
                // The group and child are packed, turned into a flat position, then offset by the
                // first visible position, because getChildAt counts only visible rows; with flat 3
                // and first visible 0, child view 3 is clicked.
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, i));
                list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
                idle();
                return;
            }
        }
        // Reached only when no child title in the group contains the text.
        throw new AssertionError(title + " is not in group " + group);
    }

    @Test
    public void liveListStartsALiveAndMovesItToReplays() {
        final HomeActivity home = openHome();
        register("主播小王");
        tab(home, 2, "disclose").findViewById(R.id.fl_ZZGC).performClick();
        final LiveListActivity live = (LiveListActivity) next(home);
        // The right button starts a live, which first asks for the camera permission.
        live.findViewById(R.id.tvRight).performClick();
        waitFor("the camera request", () -> shadowOf(live).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.CAMERA, shadowOf(live).getLastRequestedPermission().requestedPermissions[0]);
        // The test answers with request code 2 for the camera and 1 for audio; grant result -1 is
        // PERMISSION_DENIED and brings up the camera explanation dialog.
        live.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("摄像头授权", dialogText(R.id.tvDialogTitle));
        // Once the rationale flag is set, the next tap must show the explanation before asking,
        // and its right button must issue a new request, not repeat the old one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ShadowActivity.PermissionsRequest denied = shadowOf(live).getLastRequestedPermission();
        live.findViewById(R.id.tvRight).performClick();
        assertEquals("once denied, the reason shows first", "摄像头授权", dialogText(R.id.tvDialogTitle));
        dialog().findViewById(R.id.btnRight).performClick();
        assertNotSame("then it is asked again", denied, shadowOf(live).getLastRequestedPermission());
        assertEquals(Manifest.permission.CAMERA, shadowOf(live).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        live.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // With the camera granted, the microphone is asked for next; granting it lets the live
        // start.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(live).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        live.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        settle();
        // Pausing and resuming reloads the list, after which the new live is in group 0.
        pauseAndResume(live);
        waitFor("the live", () -> group(live, 0).contains("主播小王;"));

        // once its channel closes, the app's end report (status 2 with endTime) makes the live a replay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle();
        live.findViewById(R.id.tvRight).performClick();
        settle();
        pauseAndResume(live);
        waitFor("a live and a replay", () -> group(live, 0).contains("主播小王;") && group(live, 1).contains("主播小王;"));
        // The replay group's header shows once a replay exists.
        assertTrue(screen(live).contains("精彩回顾"));
    }

    @Test
    public void liveListNeedsLoginAndAKnownFeed() {
        final LiveListActivity live = launch(LiveListActivity.class, new Intent());
        // Without login, starting a live only shows the login dialog.
        live.findViewById(R.id.tvRight).performClick();
        assertEquals("请先进行登录", dialogText(R.id.tvContent));

        register("别处的主播");
        // A live recorded through record_huajiao.php with id "elsewhere" and status 1 is listed
        // after the reload, but watching it yields the not-available toast.
        server("record_huajiao.php", "{\"liveId\":\"elsewhere\",\"status\":\"1\"}");
        pauseAndResume(live);
        waitFor("the other device's live", () -> screen(live).contains("别处的主播的直播"));
        watch(live, 0, "别处的主播的直播");
        assertEquals("您想看的直播暂时不见了,请稍后重试!", toast());
    }
}

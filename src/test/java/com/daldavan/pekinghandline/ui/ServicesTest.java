/*
 * Tests the services tab pages, daily check-in, the card draw, the floating button service and the
 * version-update dialog against the app's stub server. Expected values are read back from the same
 * server replies the app gets, through answer, so the assertions follow whatever the stub returns.
 * Some tests replace a reply with reply, or point the app at a local HttpServer, to force error
 * paths. The floating-button test starts and destroys its service in a try/finally, so the window
 * it adds does not stay showing after the test.
 */
package com.daldavan.pekinghandline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.icu.util.ChineseCalendar;
import android.icu.util.ULocale;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.pekinghandline.AppTestCase;
import com.daldavan.pekinghandline.Contants;
import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.floatbutton.FloatWindowService;
import com.daldavan.pekinghandline.floatbutton.MyWindowManager;
import com.daldavan.pekinghandline.ui.activity.CardPlayingActivity;
import com.daldavan.pekinghandline.ui.activity.CheckinActivity;
import com.daldavan.pekinghandline.ui.activity.HomeActivity;
import com.daldavan.pekinghandline.ui.activity.LoginActivity;
import com.daldavan.pekinghandline.ui.activity.SearchActivity;
import com.daldavan.pekinghandline.ui.activity.profile.WebShopActivity;
import com.daldavan.pekinghandline.ui.activity.server.AirQualityActivity;
import com.daldavan.pekinghandline.ui.activity.server.LimitActivity;
import com.daldavan.pekinghandline.ui.activity.server.LunarActivity;
import com.daldavan.pekinghandline.ui.activity.server.WebActivity;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services tab, check-in, card draw, the floating button and the version update. */
public class ServicesTest extends AppTestCase {

    /** Waits for the showing dialog whose content is the given text; others may show over it. */
    private static Dialog dialogSaying(final String content) {
        // A one-element array lets the lambda hand back the matching dialog, since it can only
        // capture effectively final locals.
        final Dialog[] found = new Dialog[1];
        waitFor("the dialog " + content, () -> {
            // The shown-dialogs list can still include dialogs that have been dismissed, so each
            // one is checked with isShowing as well as for its content text.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View text = dialog.findViewById(R.id.tvContent);
                if (dialog.isShowing() && text != null && content.equals(((TextView) text).getText().toString())) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static JSONObject answer(String path) throws Exception {
        // Parses the reply text for the path as JSON and returns its body object, so each check
        // compares the screen against the data the app received.
        return new JSONObject(server(path, "{}")).getJSONObject("body");
    }

    @Test
    public void servicesTabOpensEachService() throws Exception {
        HomeActivity home = openHome();
        View services = tab(home, 3, "server");
        services.findViewById(R.id.llPM).performClick();
        final Activity air = next(home);
        final JSONObject pm = answer("getPm25.php");
        // The air-quality page fills PM2.5, info and step from the getPm25 reply.
        waitFor("the reading", () -> text(air, R.id.tv_air_quality_pm25).equals(pm.optString("pm25")));
        assertEquals(pm.getString("info"), text(air, R.id.tv_air_quality_info));
        assertEquals(pm.getString("step"), text(air, R.id.tv_air_quality_step));
        assertEquals(AirQualityActivity.class, air.getClass());
        // After an error reply, reopening the page shows a network-error toast and leaves the
        // PM2.5 text empty.
        reply("getPm25.php", "{\"head\":{\"error_code\":1,\"error_msg\":\"\"}}");
        services.findViewById(R.id.llPM).performClick();
        final Activity refused = next(home);
        waitFor("the failure", () -> "网络错误".equals(toast()));
        assertEquals("", text(refused, R.id.tv_air_quality_pm25));

        services.findViewById(R.id.llLunar).performClick();
        final Activity lunar = next(home);
        final JSONObject day = answer("getCalendar.php");
        // taday is the key the reply uses for today's date text.
        waitFor("the almanac", () -> text(lunar, R.id.tv_today).equals(day.optString("taday")));
        assertEquals(LunarActivity.class, lunar.getClass());
        // Works out today's lunar date in GMT+8 so the page's lunar text can be checked
        // independently.
        ChineseCalendar today = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("GMT+8"), ULocale.CHINA);
        today.setTimeInMillis(System.currentTimeMillis());
        String[] number = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};
        int date = today.get(ChineseCalendar.DAY_OF_MONTH);
        // MONTH is zero-based, hence the +1, and a leap month gets a leap prefix. A day above 10
        // that ends in 0 becomes a count of tens plus the ten character: 20 gives 二十 and 30 gives
        // 三十. Every other day takes one of three prefixes chosen by (date-1)/10 and adds
        // number[(date-1)%10+1]: 1 gives 初一, 10 gives 初十, 15 gives 十五, 21 gives 廿一.
        assertEquals("农历" + (today.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + number[today.get(ChineseCalendar.MONTH) + 1] + "月"
                + (date > 10 && date % 10 == 0 ? number[date / 10] + "十" : new String[]{"初", "十", "廿"}[(date - 1) / 10] + number[(date - 1) % 10 + 1]),
                text(lunar, R.id.tv_china_today));
        // One text view is added for each entry of the reply's should array.
        assertEquals(day.getJSONArray("should").length(), ((LinearLayout) lunar.findViewById(R.id.ll_should_event)).getChildCount());
        // The 0.5 tolerance absorbs rounding when the 8dp size is turned into pixels.
        assertEquals("8dp text", Utils.dip2px(8), ((TextView) ((LinearLayout) lunar.findViewById(R.id.ll_should_event)).getChildAt(0)).getTextSize(), 0.5f);
        assertEquals(day.getJSONArray("avoid").getString(0),
                ((TextView) ((LinearLayout) lunar.findViewById(R.id.ll_taboo_event)).getChildAt(0)).getText().toString());

        services.findViewById(R.id.llEndNum).performClick();
        assertEquals(LimitActivity.class.getName(), startedClass(home));
        // These three rows each open the generic web page, with their matching title.
        int[] rows = {R.id.llHotel, R.id.llSubway, R.id.llTicket};
        String[] titles = {"定旅店", "地铁公交", "买车票"};
        for (int i = 0; i < rows.length; i++) {
            services.findViewById(rows[i]).performClick();
            Activity page = next(home);
            assertEquals(WebActivity.class, page.getClass());
            assertEquals(titles[i], text(page, R.id.tvTitle));
        }
    }

    /** On a short screen the rows scroll, and the list binds scrolled-in rows into recycled views. */
    @Test
    @Config(qualifiers = "w360dp-h300dp")
    public void limitShowsEachWeekdayAndMarksToday() throws Exception {
        // At 300dp tall, fewer than five rows fit, so later rows are only bound once scrolled into
        // view.
        final LimitActivity limit = launch(LimitActivity.class, new Intent());
        final ListView days = (ListView) limit.findViewById(R.id.tv_limit_content);
        waitFor("the week", () -> days.getChildCount() > 0);
        assertTrue("the rows scroll here", days.getChildCount() < 5);
        JSONObject rule = answer("getCarLimit.php");
        JSONArray numbers = rule.getJSONArray("info");
        String[] names = {"周一 ", "周二 ", "周三 ", "周四 ", "周五 "};
        for (int i = 0; i < 5; i++) {
            days.setSelection(i);
            idle();
            // Rows are recycled, so the child index is the position minus the first visible
            // position.
            TextView row = (TextView) days.getChildAt(i - days.getFirstVisiblePosition()).findViewById(R.id.tvLimit);
            assertEquals(names[i] + numbers.getString(i), row.getText().toString());
            // week is a string from 1 to 5, matched against the row's weekday as i+1. Only that
            // row uses the selected-tab color; the others use black text.
            boolean today = rule.getString("week").equals("" + (i + 1));
            assertEquals("row " + i + " marks today", today ? limit.getResources().getColor(R.color.tab_sel, null)
                    : limit.getResources().getColor(R.color.text_black, null), row.getCurrentTextColor());
        }
        // A bood of 0 shows the restricted-plate label; any other value shows the no-restriction
        // label.
        assertEquals(rule.getInt("bood") == 0 ? "今日限行尾号" : "今日不限行", text(limit, R.id.tv_limit_mood));
    }

    @Test
    public void checkInOnceADay() {
        HomeActivity home = openHome();
        // The left action button is check-in; while logged out it asks for login.
        home.findViewById(R.id.ivActionLeft).performClick();
        assertEquals("请登录", toast());
        assertEquals(LoginActivity.class.getName(), startedClass(home));

        register("签到者");
        home.findViewById(R.id.ivActionLeft).performClick();
        Intent checkin = follow(home).getIntent();
        assertEquals(CheckinActivity.class.getName(), checkin.getComponent().getClassName());
        assertTrue(checkin.getStringExtra("link").contains("images/checkin_"));
        // A second check-in on the same day is refused locally with an already-checked-in toast.
        home.findViewById(R.id.ivActionLeft).performClick();
        assertEquals("今天已经签过到了！", toast());

        // Clearing the cache preferences makes the device forget today's check-in. The server
        // still refuses it, and no check-in page is started.
        PrefController.sharedPref("Peking_cache").edit().clear().commit();
        home.findViewById(R.id.ivActionLeft).performClick();
        waitFor("the server's refusal on a device that forgot", () -> "今天已经签过到了！".equals(toast()));
        assertTrue(shadowOf(home).peekNextStartedActivity() == null);
    }

    /** Draws a card as the logged-in user and reads the page the app opens for the draw. */
    private static String draw(HomeActivity home, int card) throws IOException {
        home.findViewById(R.id.ivActionRightOne).performClick();
        final Activity cards = next(home);
        assertEquals(CardPlayingActivity.class, cards.getClass());
        // After the draw, the app opens the shop page with type 1 for the drawn card.
        cards.findViewById(card).performClick();
        Activity page = follow(cards);
        assertEquals(WebShopActivity.class, page.getClass());
        assertEquals(1, page.getIntent().getIntExtra("type", 0));
        // A second card on the same day is refused with a luck-used-up toast.
        cards.findViewById(R.id.ivFive).performClick();
        waitFor("the refusal", () -> "今天的手气已经用完了，明天再来吧".equals(toast()));
        String url = shadowOf((WebView) page.findViewById(R.id.wvPage)).getLastLoadedUrl();
        // Fetches the page's loaded URL over HTTP so its HTML can be checked for the drawing
        // user's name and prize.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void cardDrawShowsEachUserTheirPrizeOncePerDay() throws IOException {
        HomeActivity home = openHome();
        home.findViewById(R.id.ivActionRightOne).performClick();
        assertEquals("请登录", toast());
        assertEquals(LoginActivity.class.getName(), startedClass(home));
        register("抽奖者");
        String first = draw(home, R.id.ivThree);
        // (?s) lets .* cross line breaks in the HTML, and [^<]+ requires a non-empty prize inside
        // the paragraph.
        assertTrue(first, first.matches("(?s).*<p>抽奖者今天抽中：[^<]+</p>.*"));
        // A second user gets their own draw on the same day; the daily limit is kept per user.
        register("抽奖者乙");
        String second = draw(home, R.id.ivOne);
        assertTrue(second, second.matches("(?s).*<p>抽奖者乙今天抽中：[^<]+</p>.*"));
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and event time are the same, and the event goes through dispatchTouchEvent
        // as a real touch would.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void floatingButtonOpensTheMustReadAndSnapsToAnEdge() throws Exception {
        // Without overlay permission, home asks for it through the settings intent and starts no
        // service.
        ShadowSettings.setCanDrawOverlays(false);
        HomeActivity home = openHome();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null);
        ShadowSettings.setCanDrawOverlays(true);
        // Once permission is granted, the permission result makes home start the floating window
        // service.
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());

        // The service is built from the started intent and given one start command.
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
        try {
            waitFor("the small window", MyWindowManager::isWindowShowing);
            // smallWindow is a private static field, read by reflection to get the button view.
            Field field = MyWindowManager.class.getDeclaredField("smallWindow");
            field.setAccessible(true);
            View button = (View) field.get(null);
            touch(button, MotionEvent.ACTION_DOWN, 20, 20);
            // A down and up only 2 px and 1 px apart count as a tap, which opens the must-read
            // list in the search activity.
            touch(button, MotionEvent.ACTION_UP, 22, 21);
            Intent mustRead = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), mustRead.getComponent().getClassName());
            final Activity list = start(mustRead);
            waitFor("the must-read news", () -> screen(list).contains("必读：本周出行提示") && screen(list).contains("必读：春季防火须知"));

            WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
            touch(button, MotionEvent.ACTION_DOWN, 20, 20);
            // Subtracting params.x accounts for the window's current x, so the finger drags the
            // button to the given spot.
            touch(button, MotionEvent.ACTION_MOVE, 20 - params.x + 200, 300);
            touch(button, MotionEvent.ACTION_UP, 20 - params.x + 200, 300);
            idle();
            // After the drag is released, the button ends at x 0, the left edge.
            assertEquals("snapped to the left edge", 0, ((WindowManager.LayoutParams) button.getLayoutParams()).x);
        } finally {
            // Destroying the service inside finally removes the window even when an assertion
            // fails, so later tests do not see it.
            service.destroy();
            idle();
        }
        assertFalse(MyWindowManager.isWindowShowing());
    }

    @Test
    public void aNewerVersionDownloadsAndInstalls() {
        File apk = new File(Contants.PEKING_HISTORY_VERSION_PATH, "1.0.2.apk");
        // The apk is deleted first so the download really runs and its size can be checked.
        apk.delete();
        final HomeActivity home = openHome();
        Dialog update = dialogSaying("当前有更新的版本，是否进行更新？");
        assertEquals("版本更新", ((TextView) update.findViewById(R.id.tvDialogTitle)).getText().toString());
        update.findViewById(R.id.btnRight).performClick();
        waitFor("the installer", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the app's own provider authority, not at a file path.
        assertEquals(home.getPackageName() + ".provider", install.getData().getAuthority());
        assertTrue(home.isFinishing());
        assertTrue("downloaded", apk.length() > 0);
    }

    @Test
    public void aFailedDownloadIsTriedAgain() throws Exception {
        final AtomicInteger tries = new AtomicInteger();
        // Port 0 binds any free port, and every request is answered 404 with no body while being
        // counted.
        HttpServer missing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        missing.createContext("/", exchange -> {
            tries.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        missing.start();
        File apk = new File(Contants.PEKING_HISTORY_VERSION_PATH, "1.0.2.apk");
        apk.delete();
        // The version reply points downLink at the local server, so each download attempt gets the
        // error page.
        reply("checkVer.php", "{\"head\":{\"error_code\":0,\"error_msg\":\"\"},\"body\":{\"nowVer\":\"1.0.2\",\"minVer\":\"1.0.1\","
                + "\"mood\":0,\"downLink\":\"http://127.0.0.1:" + missing.getAddress().getPort() + "/app_1.0.2.apk\"}}");
        openHome();
        dialogSaying("当前有更新的版本，是否进行更新？").findViewById(R.id.btnRight).performClick();
        waitFor("a second try after the error page", () -> tries.get() >= 2);
        assertEquals("下载出错，重新下载中...", toast());
        // The 404 page must not be kept as the apk file.
        assertFalse("an error page is no apk", apk.exists());
        missing.stop(0);
        // Stopping the server makes the next attempt fail to connect, which must show the same
        // retry toast once more.
        final int toasts = ShadowToast.shownToastCount();
        waitFor("another try after a lost connection", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("下载出错，重新下载中...", toast());
    }

    @Test
    public void anOutdatedVersionMustUpdateAndOfflineClosesTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Setting the installed versionName to 1.0.0 makes the server's version check require an
        // update, shown as an update-now dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
        final HomeActivity home = openHome();
        Dialog update = dialogSaying("当前有更新的版本，请立即更新！");
        // The forced dialog ignores back, so it stays up.
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("back does not close it", update.isShowing());
        // With no active network, tapping update shows a no-network toast and finishes home.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        update.findViewById(R.id.btnRight).performClick();
        idle();
        assertEquals("当前无网络，请稍后重试！", toast());
        assertTrue(home.isFinishing());
    }
}

/*
 * Runs the app from launch through AppTestCase's Robolectric harness. It checks which screen each
 * start leads to, and what the splash screen shows when the server refuses, the connection fails
 * or storage permission is denied.
 */
package com.daldavan.pekinghandline;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.daldavan.pekinghandline.model.ChannelConfigModel;
import com.daldavan.pekinghandline.ui.activity.GuideActivity;
import com.daldavan.pekinghandline.ui.activity.HomeActivity;
import com.daldavan.pekinghandline.ui.activity.SplashActivity;
import com.daldavan.pekinghandline.utils.PrefController;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up: splash, first-run guide, home. */
public class AppStartTest extends AppTestCase {

    @Test
    public void firstStartShowsTheGuideAndLaterStartsGoHome() {
        // follow waits until the splash starts the next screen, then opens it; on a new device
        // that screen is the guide.
        Activity guide = follow(startApp());
        assertEquals(GuideActivity.class, guide.getClass());
        // screen joins visible texts with " | ", so the pattern expects the user number as a text
        // of its own between its neighbours.
        assertTrue(screen(guide), screen(guide).matches(".*您是第 \\| 100\\d\\d \\| 位用户.*"));

        // The second start on the same device goes straight home, even though the guide was never
        // finished.
        final Activity home = follow(startApp());
        assertEquals(HomeActivity.class, home.getClass());
        waitFor("the first channel's news", () -> screen(home).contains("公园春花进入最佳观赏期"));
        assertTrue(screen(home), screen(home).contains("推荐 | 24小时 | 视频 | 本地"));
    }

    @Test
    public void theGuideSavesTheFixedChannelsWithTheCheckedOnes() throws Exception {
        // Stores an interest on the server for this device before the guide opens.
        server("setInterest.php", "{\"infos\":\"体育\"}");
        Activity guide = follow(startApp());
        ((ViewPager) guide.findViewById(R.id.vpGuide)).setCurrentItem(2);
        idle();
        GridView channels = (GridView) guide.findViewById(R.id.gvChooseChannel);
        CheckBox finance = (CheckBox) channels.getChildAt(6).findViewById(R.id.cbCheckChannel);
        finance.setChecked(true);
        guide.findViewById(R.id.btnDone).performClick();
        assertEquals(HomeActivity.class, follow(guide).getClass());
        // The saved list must hold the fixed channels first, then the interest set beforehand,
        // then the newly checked channel.
        assertEquals("推荐,24小时,视频,体育," + finance.getText(),
                new JSONObject(server("getInterest.php", "{}")).getJSONObject("body").getString("infos"));
    }

    @Test
    public void aConfigErrorFromTheServerShowsItsMessage() {
        // A saved config whose session key the server refuses makes the splash's request fail with
        // the server's message.
        ChannelConfigModel stale = new ChannelConfigModel();
        stale.setBody(stale.new ChannelConfig());
        stale.getBody().sessionK = "stale";
        PrefController.storageConfig(stale);

        final Activity splash = startApp();
        waitFor("the server's refusal", () -> "请求签名无效，请重新启动应用".equals(toast()));
        assertEquals(SplashActivity.class, splash.getClass());
    }

    @Test
    public void aLostChannelRequestShowsTheNetworkMessage() throws Exception {
        // A null reply makes the intercepted call throw, as a lost connection would.
        reply("getInterest.php", null);
        final Activity splash = startApp();
        waitFor("the message", () -> "网络错误，数据加载失败".equals(toast()));
        assertEquals(SplashActivity.class, splash.getClass());
    }

    @Test
    public void aDeniedPermissionShowsTheExplanation() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = startApp();
        // Feeds the denial straight into the splash's permission callback, as the system would
        // after asking.
        splash.onRequestPermissionsResult(2, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("SD卡读写权限缺少", ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        assertEquals("退出应用", ((TextView) dialog.findViewById(R.id.btnLeft)).getText().toString());
        assertEquals("继续", ((TextView) dialog.findViewById(R.id.btnRight)).getText().toString());
    }
}

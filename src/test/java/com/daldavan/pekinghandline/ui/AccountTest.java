/*
 * Drives the account screens through Robolectric as a user would: logging in and registering, the
 * validation toasts of each form, the profile tab and its gated rows, profile and avatar edits,
 * password change, settings, logout and feedback. Tests that need a signed-in user first call
 * register, and the outcome is read from PrefController's stored account and JMessageClient's user
 * info. Local field checks answer at once, so their toast is asserted straight after the click.
 * Anything that goes to the server finishes later, so the test polls for it with waitFor.
 */
package com.daldavan.pekinghandline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldavan.pekinghandline.AppTestCase;
import com.daldavan.pekinghandline.Contants;
import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.model.CollectModel;
import com.daldavan.pekinghandline.ui.activity.HomeActivity;
import com.daldavan.pekinghandline.ui.activity.LoginActivity;
import com.daldavan.pekinghandline.ui.activity.NewsDetailActivity;
import com.daldavan.pekinghandline.ui.activity.profile.AboutUsActivity;
import com.daldavan.pekinghandline.ui.activity.profile.FeedBackActivity;
import com.daldavan.pekinghandline.ui.activity.profile.ModifyPasswordActivity;
import com.daldavan.pekinghandline.ui.activity.profile.ModifyProfileInfoActivity;
import com.daldavan.pekinghandline.ui.activity.profile.ProfileInfoActivity;
import com.daldavan.pekinghandline.ui.activity.profile.ProtocolActivity;
import com.daldavan.pekinghandline.ui.activity.profile.SettingActivity;
import com.daldavan.pekinghandline.ui.activity.profile.TTPageActivity;
import com.daldavan.pekinghandline.utils.PrefController;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register, profile tab, profile info, password, settings and feedback. */
public class AccountTest extends AppTestCase {

    /**
     * Fills the phone and password fields and presses the button without idling. Callers assert a
     * local refusal's toast at once, or use waitFor when the request reaches the server.
     */
    private static void login(Activity login, String phone, String password) {
        setText(login, R.id.etPhoneNum, phone);
        setText(login, R.id.etPwd, password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * Idles after the click so that dialogs, started activities and view updates caused by it are
     * in place before the caller asserts.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Fills the form's fields with each case in turn, submits it, and checks the toast that the case ends with. */
    private static void refuses(Activity form, int button, int[] fields, String[][] cases) {
        // Each case row holds one value per field, in the order of fields, followed by the
        // expected toast. A row is therefore fields.length + 1 long: with three fields, {"",
        // "13900000011", "secret1", "请输入用户名称"} expects c[3]. Every field is rewritten for every
        // row, so no value leaks from one case into the next.
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                setText(form, fields[i], c[i]);
            }
            form.findViewById(button).performClick();
            // The toast is read with no wait, so every case given here must be refused before any
            // server request.
            assertEquals(c[fields.length], toast());
        }
    }

    /**
     * Returns the latest dialog from any activity in the run, so it must be read right after the
     * click that opens the wanted dialog.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginShowsTheAccountOnTheProfileTab() {
        HomeActivity home = openHome();
        View profile = tab(home, 4, "profile");
        click(profile, R.id.ivPhoneLogin);
        Activity login = next(home);
        login(login, "13800000007", "123456");
        // Both conditions are awaited because the saved account and the messaging login complete
        // separately. Waiting for only one could leave getMyInfo() null when the next lines read
        // it.
        waitFor("the login", () -> PrefController.getAccount() != null && JMessageClient.getMyInfo() != null);
        assertTrue(login.isFinishing());
        // The messaging user name is "bjtt" followed by the user id, the same rule checked for a
        // new account in registerLogsInAndThirdPartyRowsRunTheirCode.
        assertEquals("bjtt7", JMessageClient.getMyInfo().getUserName());
        assertEquals("城南老张", JMessageClient.getMyInfo().getNickname());
        assertEquals("sex 1 is 男", UserInfo.Gender.male, JMessageClient.getMyInfo().getGender());

        // The account row and name are checked only after home has been paused and resumed.
        pauseAndResume(home);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llAccount).getVisibility());
        assertEquals("城南老张", ((TextView) profile.findViewById(R.id.tvCustomerName)).getText().toString());
    }

    @Test
    public void loginAndRegisterCheckTheirFields() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // An empty phone and an empty password are refused locally. The wrong password "654321"
        // goes to the server, so its refusal is awaited.
        login(login, "", "123456");
        assertEquals("请输入手机号", toast());
        login(login, "13800000007", "");
        assertEquals("请输入密码", toast());
        login(login, "13800000007", "654321");
        waitFor("the server's refusal", () -> "密码错误".equals(toast()));

        // The register form is reached inside the same LoginActivity, and btnLogin submits it too.
        // The last two cases place the 6 to 15 length rule's bounds: 5 and 16 characters are both
        // refused.
        login.findViewById(R.id.tvGoRegister).performClick();
        String[][] cases = {{"", "13900000011", "secret1", "请输入用户名称"}, {"某人", "", "secret1", "请输入手机号"},
                {"某人", "13900000011", "", "请输入密码"}, {"某人", "13900000011", "12345", "请输入6-15位密码"},
                {"某人", "13900000011", "1234567890123456", "请输入6-15位密码"}};
        refuses(login, R.id.btnLogin, new int[]{R.id.etUserName, R.id.etPhoneNumReg, R.id.etPwdReg}, cases);
        // etUserName still holds "某人" from the last case. Only the phone and password are
        // replaced, with a phone the server already has.
        setText(login, R.id.etPhoneNumReg, "13800000008");
        setText(login, R.id.etPwdReg, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("phone taken", () -> "该手机号已注册".equals(toast()));
        assertNull(PrefController.getAccount());
    }

    @Test
    public void registerLogsInAndThirdPartyRowsRunTheirCode() {
        String phone = register("新用户");
        assertEquals(phone, PrefController.getAccount().getBody().mobile);
        assertEquals("bjtt" + PrefController.getAccount().getBody().userId, JMessageClient.getMyInfo().getUserName());
        // Clearing the saved account makes the login screen below start signed out.
        PrefController.clearAccount();

        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.tvGoRegister).performClick();
        login.findViewById(R.id.tvGoRegister).performClick();
        login.findViewById(R.id.llShowThird).performClick();
        login.findViewById(R.id.llSina).performClick();
        // Here the Weibo row's authorization ends in the failure toast, and no account is stored.
        waitFor("the Weibo refusal", () -> "授权失败！".equals(toast()));
        assertNull(PrefController.getAccount());
    }

    @Test
    public void profileTabGatesAndSettings() throws IOException {
        final HomeActivity home = openHome();
        View profile = tab(home, 4, "profile");
        // Each row is tried while signed out and must both show the login toast and start
        // LoginActivity. getNextStartedActivity consumes the intent, so each pass checks only its
        // own row.
        for (int row : new int[]{R.id.llCollect, R.id.llAttention, R.id.llFootprint, R.id.llModifyInfo, R.id.llShopPoint}) {
            click(profile, row);
            assertEquals("请登录", toast());
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        click(profile, R.id.llModifyTextSize);
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 is the third entry of the size list, labelled "大". The news page opened next must
        // carry the choice as "&fSize=L" at the end of its URL.
        sizes.getListView().performItemClick(sizes.getListView().getChildAt(2), 2, 0);
        assertEquals("大", ((TextView) profile.findViewById(R.id.tv_current_text_size)).getText().toString());
        // Collect is an inner class, so it needs instances of CollectModel and CollectBody. The
        // peking.server system property supplies the test server's base URL.
        CollectModel.CollectBody.Collect news = new CollectModel().new CollectBody().new Collect();
        news.id = "1001";
        news.detailLink = System.getProperty("peking.server") + "detail.html?id=1001";
        NewsDetailActivity detail = launch(NewsDetailActivity.class, new Intent().putExtra("collect", news));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wvNewsDetail)).getLastLoadedUrl().endsWith("&fSize=L"));

        // A 2048-byte file under the app's Pic folder makes the cache size nonzero. After the
        // resume the label must differ from "0B", and clearing must delete the file and reset the
        // label to "0B".
        File cached = new File(Contants.PEKING_PATH, "Pic/cached.jpg");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).write(new byte[2048]);
        pauseAndResume(home);
        assertFalse("0B".equals(((TextView) profile.findViewById(R.id.tvCache)).getText().toString()));
        click(profile, R.id.llClearCache);
        assertFalse(cached.exists());
        assertEquals("0B", ((TextView) profile.findViewById(R.id.tvCache)).getText().toString());

        click(profile, R.id.llDisclose);
        // The disclose row switches the tab host to tab index 2.
        assertEquals(2, ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
        // The profile tab's view is looked up again after the tab switch rather than reused.
        profile = tab(home, 4, "profile");
        click(profile, R.id.llUserFeedback);
        assertEquals(FeedBackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(profile, R.id.llSystemSetting);
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inviteCodeChecksAndServerRefusal() {
        register("邀请人");
        Activity invite = launch(ModifyProfileInfoActivity.class, new Intent().putExtra("type", 7));
        String[][] cases = {{"", "请输入邀请码"}, {"AB1", "请输入4位以上邀请码"}};
        // An empty code and the three-character "AB1" are refused locally. "WRONG1" is refused by
        // the server, and "BJ2017" is accepted and saved as the "invite" value in the "config"
        // preferences.
        refuses(invite, R.id.tvRight, new int[]{R.id.etNickname}, cases);
        setText(invite, R.id.etNickname, "WRONG1");
        invite.findViewById(R.id.tvRight).performClick();
        waitFor("the refusal", () -> "邀请码确认失败，请重试".equals(toast()));
        setText(invite, R.id.etNickname, "BJ2017");
        invite.findViewById(R.id.tvRight).performClick();
        waitFor("the accepted code", invite::isFinishing);
        assertEquals("BJ2017", PrefController.loadParam("config", "invite"));
    }

    @Test
    public void profileInfoEditsNicknameSexAndIntroduction() {
        register("老名字");
        final ProfileInfoActivity info = launch(ProfileInfoActivity.class, new Intent());
        // screen joins the visible texts with " | " and also serves as the failure message. A new
        // account shows "保密" for sex and "未填写" for its introduction.
        assertTrue(screen(info), screen(info).contains("昵称 | 老名字 | 性别 | 保密 | 简介 | 未填写"));

        info.findViewById(R.id.llNickname).performClick();
        Activity nickname = next(info);
        setText(nickname, R.id.etNickname, "");
        nickname.findViewById(R.id.tvRight).performClick();
        assertEquals("请输入姓名", toast());
        setText(nickname, R.id.etNickname, "新名字");
        nickname.findViewById(R.id.tvRight).performClick();
        waitFor("the new nickname", nickname::isFinishing);

        info.findViewById(R.id.llSex).performClick();
        Activity sex = next(info);
        sex.findViewById(R.id.llGirl).performClick();
        waitFor("the new sex", sex::isFinishing);

        info.findViewById(R.id.llIntroduce).performClick();
        Activity introduce = next(info);
        setText(introduce, R.id.etIntroduce, "");
        introduce.findViewById(R.id.tvRight).performClick();
        waitFor("the default introduction", introduce::isFinishing);

        pauseAndResume(info);
        assertTrue(screen(info), screen(info).contains("昵称 | 新名字 | 性别 | 女 | 简介 | 这家伙很懒,什么也没有留下"));
        // Logs in on the server directly, with the MD5 of "secret123", the password that register
        // uses, and checks that the server stored the new nickname.
        assertTrue(server("login.php", "{\"mobile\":\"" + PrefController.getAccount().getBody().mobile
                + "\",\"password\":\"" + com.daldavan.pekinghandline.utils.Utils.MD5("secret123") + "\"}").contains("\"userName\":\"新名字\""));

        Activity phone = launch(ModifyProfileInfoActivity.class, new Intent().putExtra("type", 6));
        // Ten digits are refused locally as a contact number.
        setText(phone, R.id.etNickname, "2345678901");
        phone.findViewById(R.id.tvRight).performClick();
        assertEquals("请输入正确联系方式", toast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures for real, so a file that is none fails
    public void avatarFromTheGalleryIsCroppedCompressedAndUploaded() throws Exception {
        register("换头像");
        final ProfileInfoActivity info = launch(ProfileInfoActivity.class, new Intent());
        info.findViewById(R.id.llAvatar).performClick();
        dialog().findViewById(R.id.tvChoosePic).performClick();
        // Choosing a picture starts ACTION_OPEN_DOCUMENT, and its result carries a file Uri to a
        // picture made for the test. crop finishes the crop step, and the upload is awaited until
        // headPic holds a "/pic/" path.
        Intent gallery = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
        File chosen = picture(new File(Environment.getExternalStorageDirectory(), "Pictures/chosen.jpg"));
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        crop(info);
        waitFor("the uploaded avatar", () -> PrefController.getAccount().getBody().headPic.contains("/pic/"));
        assertEquals("修改成功", toast());
        info.findViewById(R.id.llAvatar).performClick();
        dialog().findViewById(R.id.tvChoosePic).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // The second crop is fed bytes that do not decode, so compression fails. The test then
        // expects "修改失败", no progress dialog left up, and the server still holding the headPic
        // stored after the first upload.
        crop(info, "not a picture".getBytes());
        waitFor("the failed compression", () -> "修改失败".equals(toast()));
        assertFalse("the progress dialog is gone", busy(info));
        assertTrue(server("login.php", "{\"mobile\":\"" + PrefController.getAccount().getBody().mobile
                + "\",\"password\":\"" + com.daldavan.pekinghandline.utils.Utils.MD5("secret123") + "\"}")
                .contains(PrefController.getAccount().getBody().headPic));
    }

    @Test
    public void avatarFromTheCameraNeedsItsPermission() throws IOException {
        register("拍头像");
        // Installs a camera so that the capture intent has somewhere to go.
        installCamera();

        final ProfileInfoActivity info = launch(ProfileInfoActivity.class, new Intent());
        info.findViewById(R.id.llAvatar).performClick();
        dialog().findViewById(R.id.tvGetPhoto).performClick();
        // Request code 10101 carries the camera permission answer. -1 is PERMISSION_DENIED and
        // yields the failure toast, while 0 is PERMISSION_GRANTED and starts the capture.
        info.onRequestPermissionsResult(10101, new String[]{android.Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("相机使用授权失败", toast());

        // The permission is granted in the shadow application before the granted answer is
        // delivered, so a permission check made then also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        info.onRequestPermissionsResult(10101, new String[]{android.Manifest.permission.CAMERA}, new int[]{0});
        Intent shot = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // Writes a 200x200 JPEG to the Uri named in EXTRA_OUTPUT, standing in for the camera's
        // photo.
        OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
                .openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result, with request code 1 and no data Intent, reaches a recreated activity. The
        // photo's target Uri must therefore outlive the first instance.
        ProfileInfoActivity rebuilt = (ProfileInfoActivity) recreate(info);
        rebuilt.onActivityResult(1, Activity.RESULT_OK, null);
        crop(rebuilt);
        waitFor("the uploaded avatar", () -> PrefController.getAccount().getBody().headPic.contains("/pic/"));
    }

    @Test
    public void modifyPasswordChecksAndChanges() {
        String phone = register("改密码");
        Activity modify = launch(ModifyPasswordActivity.class, new Intent());
        // Cases follow the order of the checks: empty current, empty new, empty confirmation, then
        // a confirmation that does not match.
        String[][] cases = {{"", "a", "a", "当前密码不得为空"}, {"secret123", "", "a", "新密码不得为空"},
                {"secret123", "newpass1", "", "请输入确认新密码"}, {"secret123", "newpass1", "newpass2", "新密码两次输入不一致，请重新输入"}};
        refuses(modify, R.id.btnConfirm, new int[]{R.id.etNowPwd, R.id.etNewPwd, R.id.etConfirmNewPwd}, cases);
        // A wrong current password passes the local checks and is refused by the server.
        setText(modify, R.id.etNowPwd, "wrongold");
        setText(modify, R.id.etNewPwd, "newpass1");
        setText(modify, R.id.etConfirmNewPwd, "newpass1");
        modify.findViewById(R.id.btnConfirm).performClick();
        waitFor("the refusal", () -> "当前密码不正确".equals(toast()));
        // Only the current password is corrected; both new-password fields still hold "newpass1".
        setText(modify, R.id.etNowPwd, "secret123");
        modify.findViewById(R.id.btnConfirm).performClick();
        waitFor("the change", () -> "密码修改成功".equals(toast()) && modify.isFinishing());

        // Signing in again after clearing the account proves that the server took the new
        // password.
        PrefController.clearAccount();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login(login, phone, "newpass1");
        waitFor("the login with the new password", () -> PrefController.getAccount() != null);
    }

    /**
     * The slide switch reacts to touches, not clicks, so a down then an up event 50 ms later at
     * (5, 5) flips it once.
     */
    private static void toggle(View slideSwitch) {
        long t = android.os.SystemClock.uptimeMillis();
        slideSwitch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        slideSwitch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void settingsSwitchesPagesAndLogout() {
        register("设置者");
        final SettingActivity settings = launch(SettingActivity.class, new Intent());
        assertEquals("1.0.1", ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());

        // After the traffic switch is flipped and Wi-Fi is reported as disconnected, a news page's
        // URL must contain "&showtype=1&".
        toggle(settings.findViewById(R.id.ssTraffic));
        ConnectivityManager network = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        CollectModel.CollectBody.Collect news = new CollectModel().new CollectBody().new Collect();
        news.id = "1002";
        news.detailLink = System.getProperty("peking.server") + "detail.html?id=1002";
        NewsDetailActivity detail = launch(NewsDetailActivity.class, new Intent().putExtra("collect", news));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wvNewsDetail)).getLastLoadedUrl().contains("&showtype=1&"));

        // The first flip stops push and shows the tip, and the second flip resumes it.
        toggle(settings.findViewById(R.id.ssJpush));
        assertTrue(JPushInterface.isPushStopped(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvJpushTip).getVisibility());
        toggle(settings.findViewById(R.id.ssJpush));
        assertFalse(JPushInterface.isPushStopped(settings));

        // pages and rows pair up by index: row i must start page i.
        Class<?>[] pages = {ModifyPasswordActivity.class, TTPageActivity.class, AboutUsActivity.class, ProtocolActivity.class};
        int[] rows = {R.id.llModifyPwd, R.id.llHeadLineFace, R.id.llAboutUs, R.id.llProtocol};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        Activity protocol = launch(ProtocolActivity.class, new Intent());
        assertEquals(System.getProperty("peking.server") + "protocol_yz.html",
                shadowOf((WebView) protocol.findViewById(R.id.wvProtocol)).getLastLoadedUrl());
        // Type 1 makes TTPageActivity show its ll_tt_page layout.
        Activity cover = launch(TTPageActivity.class, new Intent().putExtra("type", 1));
        assertEquals(View.VISIBLE, cover.findViewById(R.id.ll_tt_page).getVisibility());

        settings.findViewById(R.id.llLogout).performClick();
        // btnRight in the confirmation dialog carries out the logout. Afterwards both the saved
        // account and the messaging user info are gone.
        dialog().findViewById(R.id.btnRight).performClick();
        waitFor("the logout", settings::isFinishing);
        assertNull(PrefController.getAccount());
        assertNull(JMessageClient.getMyInfo());
    }

    @Test
    public void feedbackChecksAndSends() {
        // Feedback works without signing in. The title is checked before the content, and only
        // then is the message sent.
        final Activity feedback = launch(FeedBackActivity.class, new Intent());
        feedback.findViewById(R.id.tvRight).performClick();
        assertEquals("请输入标题", toast());
        setText(feedback, R.id.etTitle, "建议");
        feedback.findViewById(R.id.tvRight).performClick();
        assertEquals("请输入反馈内容", toast());
        setText(feedback, R.id.etContent, "希望增加夜间模式");
        feedback.findViewById(R.id.tvRight).performClick();
        waitFor("the sent feedback", () -> "反馈成功".equals(toast()) && feedback.isFinishing());
    }
}

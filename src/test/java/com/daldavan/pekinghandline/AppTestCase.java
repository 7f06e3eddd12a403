package com.daldavan.pekinghandline;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.ui.activity.HomeActivity;
import com.daldavan.pekinghandline.ui.activity.LoginActivity;
import com.daldavan.pekinghandline.utils.PrefController;
import com.daldavan.pekinghandline.utils.widget.pulltorefresh.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.lzy.okhttputils.OkHttpUtils;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import cn.jpush.im.android.api.model.ChatStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the backend stand-in, started once per run unless
 * peking.server already points at one. The setting is in place before HttpApiContants loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static {
        if (System.getProperty("peking.server") == null) {
            try {
                String url = BackendServer.start(0).url();
                System.setProperty("peking.server", url);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static int deviceCount;

    /** Calls of the app answered here instead of by the server, by the last part of their path; null fails them. */
    private static final Map<String, String> replies = new HashMap<>();
    private static Object intercepted;

    /**
     * From now on in this test, the app's calls to the path get this reply, or fail as a lost
     * connection does when it is null.
     */
    protected static void reply(String path, String reply) throws Exception {
        Field builder = OkHttpUtils.class.getDeclaredField("builder");
        builder.setAccessible(true);
        if (builder.get(OkHttpUtils.getInstance()) != intercepted) {
            intercepted = builder.get(OkHttpUtils.getInstance());
            ((OkHttpClient.Builder) intercepted).addInterceptor(chain -> {
                String name = chain.request().url().pathSegments().get(chain.request().url().pathSize() - 1);
                if (!replies.containsKey(name)) {
                    return chain.proceed(chain.request());
                }
                if (replies.get(name) == null) {
                    throw new IOException("connection lost");
                }
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), replies.get(name))).build();
            });
            // the app's own timeout again, which makes the client anew from the builder
            OkHttpUtils.getInstance().setConnectTimeout(60 * 1000);
        }
        replies.put(path, reply);
    }

    /** The server answers the path's calls again. */
    protected static void answerAgain(String path) {
        replies.remove(path);
    }

    /**
     * Every test is a new device: its own id, granted permissions, and none of the app's static
     * caches from an earlier test (Robolectric gives each test a new application, not new classes).
     */
    @Before
    public void newDevice() throws Exception {
        clear(PrefController.class, "account");
        clear(PrefController.class, "configModel");
        clear(PekingApplication.class, "sqlHelper");
        ChatStore.logout();
        replies.clear();
        // Contants keeps the external storage path of the run's first test; later tests (and the
        // FileProvider, which caches its roots) keep using it, as one device would.
        Path external = Paths.get(Contants.PEKING_PATH).getParent();
        ShadowEnvironment.setExternalStorageDirectory(external);
        ShadowEnvironment.setExternalStoragePublicDirectory(external);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowSettings.setCanDrawOverlays(true);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("86000000" + System.nanoTime() % 10000000 + (++deviceCount));
    }

    private static void clear(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Starts the launcher activity the manifest names, as the home screen does. */
    protected static Activity startApp() {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        return start(main.setClassName(app, launcher.activityInfo.name));
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Moves the activity to the background and back, as leaving and returning to it does. */
    protected static void pauseAndResume(Activity activity) {
        controllers.get(activity).pause().stop();
        controllers.get(activity).restart().start().resume();
        idle();
    }

    /** Rebuilds the screen, as the system does after it ended the process or turned the screen. */
    protected static Activity recreate(Activity activity) {
        ActivityController<?> controller = controllers.remove(activity);
        controller.recreate();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Leaves the screen for good. */
    protected static void close(Activity activity) {
        ActivityController<?> controller = controllers.remove(activity);
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Screens left open by a test close with it, as the app's process ends. */
    @After
    public void closeAll() {
        for (Activity activity : new ArrayList<>(controllers.keySet())) {
            try {
                close(activity);
            } catch (RuntimeException e) {
                controllers.remove(activity);
            }
        }
    }

    protected static void pause(Activity activity) {
        controllers.get(activity).pause();
        idle();
    }

    protected static void resume(Activity activity) {
        controllers.get(activity).resume();
        idle();
    }

    /** Whether the screen's progress dialog is showing. */
    protected static boolean busy(Activity activity) throws Exception {
        Field dialog = BaseActivity.class.getDeclaredField("progressDialog");
        dialog.setAccessible(true);
        return ((Dialog) dialog.get(activity)).isShowing();
    }

    /** Whether the banner moves to another page within three seconds, as its timer thread turns it. */
    protected static boolean turns(ViewPager banner) throws InterruptedException {
        int page = banner.getCurrentItem();
        for (int i = 0; i < 30 && banner.getCurrentItem() == page; i++) {
            Thread.sleep(100);
            idle();
        }
        return banner.getCurrentItem() != page;
    }

    /** Opens the activity the given one started last. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        return start(intent);
    }

    /** Waits until the activity starts another one, and opens that. */
    protected static Activity follow(final Activity from) {
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) {
        try {
            return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper and the network run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets every call the app made finish and the main looper deliver its reply. */
    protected static void settle() {
        final Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor("the replies", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The texts the activity's window shows, in layout order. */
    protected static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** The texts a view and its children show. */
    protected static String screenOf(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(text.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** First start, through the guide without choosing, to the home screen showing its news. */
    protected static HomeActivity openHome() {
        Activity guide = follow(startApp());
        ((ViewPager) guide.findViewById(R.id.vpGuide)).setCurrentItem(2);
        idle();
        guide.findViewById(R.id.btnPass).performClick();
        final HomeActivity home = (HomeActivity) follow(guide);
        waitFor("the home news", () -> screen(home).contains("公园春花进入最佳观赏期"));
        return home;
    }

    /** Registers a new user through the login screen; the app then is logged in as that user. */
    protected static String register(String name) {
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + ++deviceCount) % 100000000);
        PrefController.clearAccount();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.tvGoRegister).performClick();
        setText(login, R.id.etUserName, name);
        setText(login, R.id.etPhoneNumReg, phone);
        setText(login, R.id.etPwdReg, "secret123");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the new account", () -> PrefController.getAccount() != null && ChatStore.me() != null);
        return phone;
    }

    /** Logs in through the login screen, after logging out whoever was logged in. */
    protected static void loginAs(String phone, String password) {
        PrefController.clearAccount();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        setText(login, R.id.etPhoneNum, phone);
        setText(login, R.id.etPwd, password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the login of " + phone, () -> PrefController.getAccount() != null && ChatStore.me() != null);
    }

    protected static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Whether the image view shows the given image resource. */
    protected static boolean shows(View image, int resId) {
        Drawable drawable = ((ImageView) image).getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap()
                .sameAs(((BitmapDrawable) image.getResources().getDrawable(resId, null)).getBitmap());
    }

    /** Asks the backend directly, as this device and its logged-in user. */
    protected static String server(String path, String body) {
        Context app = RuntimeEnvironment.getApplication();
        String deviceId = ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        String userId = PrefController.getAccount() == null ? "0" : PrefController.getAccount().getBody().userId;
        String json = "{\"head\":{\"userId\":\"" + userId + "\",\"deviceId\":\"" + deviceId + "\"},\"body\":" + body + "}";
        try {
            return new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("peking.server") + path)
                    .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().body().string();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the latest toast, shown through ToastCtrl's own view. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() != null ? ((TextView) toast.getView().findViewById(R.id.text)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    protected static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The row of a list that shows the given text, scrolled into view. */
    protected static View row(ListView list, String text) {
        for (int first = 0; first < list.getCount(); first++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (screenOf(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
            list.setSelection(first + 1);
            idle();
        }
        throw new AssertionError(text + " is not in the list: " + screenOf(list));
    }

    private static int posts;

    /** A post of the logged-in user, released through the backend; its title is unique to the run. */
    protected static String post(String columns, String subcolu, String title) {
        String unique = title + (++posts);
        server("release.php", "{\"columns\":\"" + columns + "\",\"subcolu\":\"" + subcolu + "\",\"title\":\"" + unique
                + "\",\"content\":\"" + title + "的内容\",\"picUrl\":\"" + System.getProperty("peking.server")
                + "images/a.jpg," + System.getProperty("peking.server") + "images/b.jpg\",\"type\":\"\"}");
        return unique;
    }

    protected static File picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** A camera app on the device, which answers the capture intent. */
    protected static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** What the system crop screen does: writes the cropped picture where it was asked to. */
    protected static void crop(Activity activity) throws IOException {
        crop(activity, null);
    }

    /** The same, writing the given bytes where they are given instead of a picture. */
    protected static void crop(Activity activity, byte[] written) throws IOException {
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output);
        if (written != null) {
            out.write(written);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFFCC3366);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        out.close();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** Drags the list by the given distance (down positive) and lets go; its refresh layout sees the touches first. */
    protected static void pull(View list, int distance) {
        View layout = list;
        while (!(layout instanceof PullToRefreshLayout)) {
            layout = (View) layout.getParent();
        }
        long t = android.os.SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y + distance * step / 10f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + distance, 0));
    }

    /** Taps the row of a list that shows the text, and returns what it started. */
    protected static Intent tap(Activity activity, ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screenOf(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError(text + " is not in the list: " + screenOf(list));
    }

    /** Selects a tab of the home screen and returns its fragment's view. */
    protected static View tab(HomeActivity home, int index, String tag) {
        home.setCurrentTab(index);
        idle();
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The class of the activity the app started last, taken off the list of started ones. */
    protected static String startedClass(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }
}

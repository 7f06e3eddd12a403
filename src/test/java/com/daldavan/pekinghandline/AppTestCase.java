package com.daldavan.pekinghandline;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.pekinghandline.ui.activity.HomeActivity;
import com.daldavan.pekinghandline.ui.activity.LoginActivity;
import com.daldavan.pekinghandline.utils.PrefController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import cn.jpush.im.android.api.model.ChatStore;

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
                System.setProperty("peking.upload.server", url);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static int deviceCount;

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
        // Contants keeps the external storage path of the run's first test; later tests (and the
        // FileProvider, which caches its roots) keep using it, as one device would.
        Path external = Paths.get(Contants.PEKING_PATH).getParent();
        ShadowEnvironment.setExternalStorageDirectory(external);
        ShadowEnvironment.setExternalStoragePublicDirectory(external);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
}

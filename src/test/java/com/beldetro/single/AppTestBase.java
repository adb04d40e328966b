package com.beldetro.single;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.util.VolleyUtil;
import com.beldetro.single.ui.activity.LoginActivity;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.WelcomeActivity;
import com.beldetro.single.util.GpsUtil;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.gc.materialdesign.widgets.Dialog;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the API server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String COURIER = "13800000001";
    protected static final String COURIER_PWD = "courier123";
    protected static final String NORMAL_USER = "13800000002";
    protected static final String NORMAL_USER_PWD = "user123";
    protected static final String VIP_COURIER = "13800000003";
    protected static final String VIP_COURIER_PWD = "vip123";

    protected final Application app = RuntimeEnvironment.getApplication();
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    protected ApiServer server;
    protected Store store;

    @Before
    public void startServer() {
        server = ApiServer.start(18080);
        store = server.state();
        store.reset();
        VolleyUtil.setInstancenull();
        UserConfigure.instance().getHttpHeader().clear();
        takeSingleton(GpsUtil.class); // its location client's posted reports do not outlive a test: a new one each test
        shadowOf(app).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
    }

    /** Clears the class's static singleton {@code instance} and returns what it held. */
    private static Object takeSingleton(Class<?> cls) {
        try {
            java.lang.reflect.Field f = cls.getDeclaredField("instance");
            f.setAccessible(true);
            Object held = f.get(null);
            f.set(null, null);
            return held;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void clearScreens() {
        // screens are destroyed as on a device, so that what they started (a countdown) ends with them
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.remove(i).close();
        }
        PushManager.getInstance().stopService(app);
        // answers still on their way belong to this test's screens: cancelled, they reach no later test
        VolleyUtil volley = (VolleyUtil) takeSingleton(VolleyUtil.class);
        if (volley != null) {
            volley.getmQueue().cancelAll(request -> true);
            volley.getmQueue().stop();
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast with this text (later toasts may follow it), then forgets the toasts shown so far. */
    protected static void waitToast(String text) {
        waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    /** Waits until the view shows the text, letting animations run. */
    protected static void waitText(Activity a, int id, String text) {
        waitUntil(text, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return text.equals(text(a, id));
        });
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps the item at this position of a list, grid or menu. */
    protected static void clickItem(Activity a, int listId, int position) {
        AdapterView<?> list = a.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens the home screen's sliding menu and taps its item. */
    protected static void menuItem(MainActivity main, int position) {
        click(main, R.id.account_login);
        clickItem(main, R.id.slidingmenu_listview, position);
    }

    /** Waits for the app's own dialog (materialdesign Dialog) to show and returns it. */
    protected static Dialog shownDialog() {
        waitUntil("dialog", () -> ShadowDialog.getLatestDialog() instanceof Dialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (Dialog) ShadowDialog.getLatestDialog();
    }

    /** The screen a notification opens (the last of its intents). */
    protected static Intent opened(Notification n) {
        Intent[] all = shadowOf(n.contentIntent).getSavedIntents();
        return all[all.length - 1];
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil("a started activity", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /** Follows a started intent to the screen it names. */
    protected static <T extends Activity> T follow(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /** Lets pending UI work settle (a pull layout closes its header/footer 0.5 s after a load). */
    protected static void idleOneSecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drags a PullToRefreshLayout's content by dy px with the finger: down (> 0) refreshes, up (< 0) loads more. */
    protected static void pull(android.view.View layout, float dy) {
        idleOneSecond();
        long t = android.os.SystemClock.uptimeMillis();
        float y = dy > 0 ? 100 : 600;
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    /** The app's start without a stored account: splash, then the login screen. */
    protected static LoginActivity loginScreen() {
        return follow(nextStarted(launch(WelcomeActivity.class, null)), LoginActivity.class);
    }

    /** The app's start with a stored account: splash, login, authentication, home screen. */
    protected MainActivity startLoggedIn(String phone, String password) {
        SharedPreferencesUtils.setParam(app, "username", phone);
        SharedPreferencesUtils.setParam(app, "user_password",
                Store.md5(password));
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        return follow(nextStarted(welcome), MainActivity.class);
    }
}

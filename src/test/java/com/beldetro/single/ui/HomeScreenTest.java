/*
 * Checks the home screen's navigation and exit behaviour. Grid cells, the message button and
 * side-menu rows each start a known screen, and the banner shows once to a non-VIP courier. Back
 * closes the menu first, then needs a second press within the flag's window to end the app.
 * Logged-out or tourist taps lead to login. Started intents are read back from the Robolectric
 * shadow, and the exit path is caught by a SecurityManager that turns System.exit into an
 * exception.
 */
package com.beldetro.single.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.base.ViewManager;
import com.beldetro.single.ui.activity.LoginActivity;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.MyWalletActivity;
import com.beldetro.single.ui.activity.SettingActivity;
import com.beldetro.single.ui.activity.ShareProfitActivity;
import com.beldetro.single.ui.activity.UserMessageActivity;
import com.beldetro.single.ui.activity.VIPActivity;
import com.beldetro.single.ui.activity.salesman.GrabOrderListActivity;
import com.beldetro.single.ui.activity.salesman.JoinCourierActivity;
import com.beldetro.single.ui.activity.salesman.ReceivingActivity;
import com.beldetro.single.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTestBase {

    /**
     * Returns the next started activity's class name, or for an implicit intent its action and
     * data, e.g. "android.intent.action.DIAL tel:400-000-0000"; returns null when nothing was
     * started.
     */
    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() + " " + next.getData()
                : next.getComponent().getClassName();
    }

    /** MainActivity's double-back flag, cleared by its timer 1.5 s after the first back. */
    private static boolean exitArmed() {
        try {
            // The field is static, hence f.get(null); any reflection failure is turned into a test
            // failure.
            Field f = MainActivity.class.getDeclaredField("isExit");
            f.setAccessible(true);
            return (Boolean) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void back(Activity a) {
        // A full key press, down then up, as a hardware back key sends it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void gridMessageAndMenuOpenTheirScreens() {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        assertEquals(COURIER, text(main, R.id.user_name));
        // Grid positions 0 to 2 in this order.
        Class<?>[] grid = {GrabOrderListActivity.class, ReceivingActivity.class, JoinCourierActivity.class};
        for (int i = 0; i < grid.length; i++) {
            clickItem(main, R.id.main_gridview, i);
            assertEquals(grid[i].getName(), started(main));
        }
        main.findViewById(R.id.message_btn).performClick();
        assertEquals(UserMessageActivity.class.getName(), started(main));

        // Menu rows 0 to 4; row 3 dials the service number through an implicit intent, so
        // started() reports its action and data.
        String[] menu = {MyWalletActivity.class.getName(), VIPActivity.class.getName(),
                ShareProfitActivity.class.getName(), Intent.ACTION_DIAL + " tel:400-000-0000",
                SettingActivity.class.getName()};
        for (int i = 0; i < menu.length; i++) {
            menuItem(main, i);
            assertEquals(menu[i], started(main));
        }
    }

    @Test
    public void bannerShownOnceToNonVipAndCloses() {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        View banner = main.findViewById(R.id.vas_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        main.findViewById(R.id.vasclose).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(started(main));
        // popupAll clears the activity stack so the next login builds a fresh MainActivity, whose
        // banner stays hidden once closed.
        ViewManager.INSTANCE.popupAll();
        assertEquals(View.GONE, startLoggedIn(COURIER, COURIER_PWD).findViewById(R.id.vas_layout).getVisibility());

        ViewManager.INSTANCE.popupAll();
        // The flag is reset to "0" so that the VIP courier's hidden banner cannot come from the
        // earlier close.
        SharedPreferencesUtils.setParam(main, "is_show_vas", "0");
        assertEquals(View.GONE, startLoggedIn(VIP_COURIER, VIP_COURIER_PWD).findViewById(R.id.vas_layout).getVisibility());
    }

    @Test
    public void backClosesMenuThenSecondBackWithinWindowEndsApp() throws Exception {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        // When logged in, account_login opens the side menu; back with a 300 ms idle closes it
        // without showing the exit toast.
        main.findViewById(R.id.account_login).performClick();
        assertTrue(main.findViewById(R.id.slidingmenu_listview).isShown());
        back(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(main.findViewById(R.id.slidingmenu_listview).isShown());
        assertFalse(ShadowToast.showedToast("再按一次退出程序"));

        back(main);
        waitToast("再按一次退出程序");
        // Waiting for the flag to drop lets the window pass, so the next back only arms it again
        // and the activity stays open.
        waitUntil("exit window over", () -> !exitArmed());
        back(main);
        waitToast("再按一次退出程序");
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // Every permission is allowed so the test keeps running; only exit is turned into the
        // SecurityException the catch expects.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            back(main);
            fail("the second back did not end the app");
        } catch (SecurityException expected) {
        } finally {
            // The previous manager is restored in finally so that later code can exit normally.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The flag's timer still runs after the kill; waiting for it keeps the static flag from
        // leaking into later tests.
        waitUntil("exit flag cleared for later tests", () -> !exitArmed());
    }

    @Test
    public void loggedOutOrTouristTapsGoToLogin() {
        // With no login, grid cell 1 starts login for a result, and the account button starts it
        // directly.
        MainActivity main = launch(MainActivity.class, null);
        clickItem(main, R.id.main_gridview, 1);
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        main.findViewById(R.id.account_login).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));

        // Role 7 with a username acts as a tourist: menu row 1 goes to login and clears the
        // username, the VIP button also goes to login, and the banner stays hidden.
        SharedPreferencesUtils.setParam(main, "role", 7);
        SharedPreferencesUtils.setParam(main, "username", "13800000009");
        clickItem(main, R.id.slidingmenu_listview, 1);
        assertEquals(LoginActivity.class.getName(), started(main));
        assertEquals("", SharedPreferencesUtils.getParam(main, "username", "x"));
        main.findViewById(R.id.vip_btn).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
        assertEquals(View.GONE, main.findViewById(R.id.vas_layout).getVisibility());
    }
}

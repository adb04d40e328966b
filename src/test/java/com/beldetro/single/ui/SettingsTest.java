/*
 * Checks the settings screen reached through item 4 of the home menu. Each row must start its own
 * screen, and the music check box must keep its state across launches. Logging out must clear the
 * session both in the server store and in shared preferences. A second test stops the stub server
 * first, to show that logout still completes on the device and that a relaunched settings screen
 * then hides the printer row.
 */
package com.beldetro.single.ui;

import android.view.View;
import android.widget.CheckBox;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.printer.ui.ActivitySearchBT;
import com.beldetro.single.ui.activity.AboutActivity;
import com.beldetro.single.ui.activity.LoginActivity;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.PersonInfoActivity;
import com.beldetro.single.ui.activity.SettingActivity;
import com.beldetro.single.util.SharedPreferencesUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Opens settings through menu entry 4 of the home screen and returns the SettingActivity that
     * was started.
     */
    private static SettingActivity openSettings(MainActivity main) {
        menuItem(main, 4);
        return follow(shadowOf(main).getNextStartedActivity(), SettingActivity.class);
    }

    /**
     * Clicks a row and returns the class name of the activity it started; getNextStartedActivity
     * pops the intent, so rows can be checked one after another.
     */
    private static String startedFrom(SettingActivity s, int row) {
        s.findViewById(row).performClick();
        return shadowOf(s).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsRowsMusicSwitchAndLogout() {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        SettingActivity settings = openSettings(main);
        assertEquals(PersonInfoActivity.class.getName(), startedFrom(settings, R.id.information_layout));
        assertEquals(ActivitySearchBT.class.getName(), startedFrom(settings, R.id.print_layout));
        assertEquals(AboutActivity.class.getName(), startedFrom(settings, R.id.about_layout));

        CheckBox music = settings.findViewById(R.id.music_on_off);
        assertTrue(music.isChecked());
        music.performClick();
        assertEquals(false, SharedPreferencesUtils.getParam(settings, "music_on_off", true));
        // A freshly launched settings screen must read the stored false back, which shows the
        // switch is persisted and not only held by the view.
        assertFalse(((CheckBox) launch(SettingActivity.class, null).findViewById(R.id.music_on_off)).isChecked());

        settings.findViewById(R.id.exit_layout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue(store.tokens.isEmpty());
        // Each key must be present and set to the empty string; a removed key would return the
        // default x and fail with the key name as message.
        for (String key : new String[]{"id", "username", "user_password", "invtCode"}) {
            assertEquals(key, "", SharedPreferencesUtils.getParam(settings, key, "x"));
        }
        // The role is reset to 7 rather than cleared.
        assertEquals(7, SharedPreferencesUtils.getParam(settings, "role", 0));
        assertEquals("", text(main, R.id.user_name));
        // Logout finishes both the home screen behind settings and settings itself.
        assertTrue(main.isFinishing() && settings.isFinishing());
    }

    @Test
    public void unreachableServerStillLogsOutAndTouristSeesNoPrinter() {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        SettingActivity settings = openSettings(main);
        // With the API server stopped, the version check fails with the network-error toast, yet
        // logout below still goes to the login screen.
        server.stop();
        click(settings, R.id.version_layout);
        waitToast("网络错误，请稍后重试。");

        settings.findViewById(R.id.exit_layout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertEquals("", SharedPreferencesUtils.getParam(settings, "id", "x"));
        // After logout a new settings screen hides the printer row.
        assertEquals(View.GONE, launch(SettingActivity.class, null).findViewById(R.id.print_layout).getVisibility());
    }
}

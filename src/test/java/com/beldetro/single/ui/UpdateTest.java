/*
 * Exercises the update flows against the stub API store and an FTP stub on port 2121: the splash
 * screen's update dialog, the settings version row and the upgrade screen. Each flow ends in an
 * install intent. store.releaseVersion("2") makes a newer release available, and setting
 * isForceUpdate to 1 on version entry 1 takes away the way to decline. assertInstallerGets waits
 * for an ACTION_VIEW intent for an APK handed out through the app's FileProvider, and compares the
 * saved file byte for byte with the stub's APK. A failed download is produced by pointing the
 * version at a missing path.
 */
package com.beldetro.single.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.net.update.ApkInfo;
import com.beldetro.single.ui.activity.LoginActivity;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.SettingActivity;
import com.beldetro.single.ui.activity.UpgradeActivity;
import com.beldetro.single.ui.activity.WelcomeActivity;
import com.beldetro.single.util.Constant;
import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import stubserver.FtpStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    @Before
    public void startFtp() {
        // Starts the FTP stub, then drops any started intents left from setup so the first intent
        // a test pops belongs to that test.
        FtpStub.start(2121);
        shadowOf(app).clearNextStartedActivities();
    }

    /** Waits for the installer intent and checks it names the APK fetched by FTP. */
    private void assertInstallerGets(String fileName) throws Exception {
        // A one-slot array lets the polling lambda keep the intent it popped.
        Intent[] install = new Intent[1];
        // Each poll pops one started intent; intents that are not ACTION_VIEW, such as a screen
        // start, are discarded until the installer intent shows up.
        waitUntil("installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.beldetro.single.fileProvider", install[0].getData().getAuthority());
        assertTrue(install[0].getData().getPath().endsWith("/" + fileName));
        // All three file names are compared with the same stub APK, so the content check does not
        // depend on the name the app saves the download under.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/ftp/BeldaTec-1.1.apk")),
                Files.readAllBytes(new File(Constant.PaymentKey.APPDIR, fileName).toPath()));
    }

    @Test
    public void splashDialogDownloadsByFtpAndInstalls() throws Exception {
        store.releaseVersion("2");
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        Dialog dialog = shownDialog();
        dialog.findViewById(R.id.button_accept).performClick();
        assertInstallerGets("BeldaTec-1.1.apk");
        // Accepting the update on the splash finishes the splash once the installer is handed the
        // file.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void cancelLogsInOnceAndForcedUpdateCannotBeDeclined() {
        store.releaseVersion("2");
        launch(WelcomeActivity.class, null);
        Dialog dialog = shownDialog();
        dialog.findViewById(R.id.button_cancel).performClick();
        waitUntil("login screen", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The cancel click must start the login screen exactly once; a second queued login intent
        // fails this assertion.
        assertNull("login started twice", shadowOf(app).getNextStartedActivity());

        // Marking the released version as forced makes the next splash dialog hide cancel and stay
        // open on back.
        store.versions.get(1).isForceUpdate = 1;
        launch(WelcomeActivity.class, null);
        dialog = shownDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.button_cancel).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingsVersionRowChecksAndUpdates() throws Exception {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        menuItem(main, 4);
        SettingActivity setting = follow(nextStarted(main), SettingActivity.class);
        click(setting, R.id.version_layout);
        waitToast("您已使用的最新版本！");

        store.releaseVersion("2");
        setting.findViewById(R.id.version_layout).performClick();
        shownDialog().findViewById(R.id.button_accept).performClick();
        assertInstallerGets("AppRelease-1.1.apk");
    }

    @Test
    public void upgradeScreenForcedDownloadsAndInstalls() throws Exception {
        store.versions.get(1).isForceUpdate = 1;
        // Round-trips the store's version record through Gson to build the ApkInfo that the
        // upgrade screen takes as its apk_info extra.
        ApkInfo info = new Gson().fromJson(new Gson().toJson(store.versions.get(1)), ApkInfo.class);
        Activity upgrade = launch(UpgradeActivity.class, new Intent(app, UpgradeActivity.class).putExtra("apk_info", info));
        assertEquals(View.GONE, upgrade.findViewById(R.id.cancel).getVisibility());
        assertEquals("1. 修复已知问题\n2. 优化抢单体验", text(upgrade, R.id.upgrade_feature));
        upgrade.findViewById(R.id.start).performClick();
        assertInstallerGets("KYSingle-1.1.apk");
        // The upgrade screen stays open after handing over the install, unlike the splash.
        assertFalse(upgrade.isFinishing());
        // the download's last reports come after the install: let its thread end, then the screen settle
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Joins, for up to 20 seconds each, every thread whose stack holds a class ending in
            // .FTP, and then drains the main looper so the last progress messages reach the
            // button.
            if (Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().endsWith(".FTP"))) t.join(20000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Once the download has finished, the start button shows the install label; pressing it
        // produces a second installer intent for the same file.
        assertEquals("安装", text(upgrade, R.id.start));
        upgrade.findViewById(R.id.start).performClick(); // the install button hands it over by the FileProvider too
        assertInstallerGets("KYSingle-1.1.apk");
    }

    /** A download that fails is told: the upgrade screen's button starts it again, the splash ends. */
    @Test
    public void failedDownloadIsToldAndCanBeRetried() {
        store.versions.get(1).appVersionUrl = "/missing.apk";
        ApkInfo info = new Gson().fromJson(new Gson().toJson(store.versions.get(1)), ApkInfo.class);
        Activity upgrade = launch(UpgradeActivity.class, new Intent(app, UpgradeActivity.class).putExtra("apk_info", info));
        // Two rounds show that after a failure the button is back on its start label and starts
        // the download again.
        for (int i = 0; i < 2; i++) {
            upgrade.findViewById(R.id.start).performClick();
            waitToast("文件下载失败");
            assertEquals("立即体验", text(upgrade, R.id.start));
        }

        store.releaseVersion("2");
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        shownDialog().findViewById(R.id.button_accept).performClick();
        waitToast("文件下载失败");
        // On the splash, a failed download ends the screen instead of leaving it open.
        waitUntil("splash ends", welcome::isFinishing);
    }
}

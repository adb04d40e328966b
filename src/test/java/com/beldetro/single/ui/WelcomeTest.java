/*
 * Covers the decisions the splash screen makes at start. A stored courier account reaches home,
 * and the push client id is bound to that user on the server. No account, a non-courier account or
 * a stale password hash each lead to the login screen. A truncated config.json is replaced. A
 * refused storage permission or an unreachable server ends the splash. Stored credentials are
 * written as username plus MD5 hash, the form the login test shows the login screen saving.
 */
package com.beldetro.single.ui;

import android.Manifest;
import android.content.pm.PackageManager;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.ui.activity.LoginActivity;
import com.beldetro.single.ui.activity.WelcomeActivity;
import com.beldetro.single.util.ConfigUtil;
import com.beldetro.single.util.SharedPreferencesUtils;

import org.junit.Test;

import stubserver.ApiServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeTest extends AppTestBase {

    @Test
    public void storedCourierReachesHomeAndBindsPushId() {
        // The client id is put in preferences before start so the startup flow has it to send to
        // the server.
        SharedPreferencesUtils.setParam(app, "gt_cid", "cid-welcome");
        startLoggedIn(COURIER, COURIER_PWD);
        Store.User courier = store.userByPhone(COURIER);
        assertEquals(String.valueOf(courier.id), SharedPreferencesUtils.getParam(app, "id", ""));
        // A courier login stores role 8; the settings logout test expects 7 afterwards.
        assertEquals(8, SharedPreferencesUtils.getParam(app, "role", 0));
        // The binding is checked by polling the store's user record, because it arrives after the
        // home screen is reached.
        waitUntil("client id bound", () -> "cid-welcome".equals(courier.clientId));
    }

    @Test
    public void withoutAValidCourierAccountNoHomeScreen() {
        // no stored account: the login screen
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        follow(nextStarted(welcome), LoginActivity.class);
        assertTrue(welcome.isFinishing());

        // a normal user logs in but is no courier: the login screen, not the home screen
        SharedPreferencesUtils.setParam(app, "username", NORMAL_USER);
        SharedPreferencesUtils.setParam(app, "user_password", Store.md5(NORMAL_USER_PWD));
        welcome = launch(WelcomeActivity.class, null);
        follow(nextStarted(welcome), LoginActivity.class);
        waitToast("尊敬的用户，您暂未获取抢单员资格。");
        assertTrue(welcome.isFinishing());

        // a stored password that no longer fits: back to the login screen
        SharedPreferencesUtils.setParam(app, "username", COURIER);
        SharedPreferencesUtils.setParam(app, "user_password", Store.md5("old-password"));
        welcome = launch(WelcomeActivity.class, null);
        follow(nextStarted(welcome), LoginActivity.class);
        waitToast("密码错误");
    }

    @Test
    public void unreadableSavedConfigIsReplacedAtStart() throws Exception {
        // Writes a config cut off in the middle of a key, so it is not valid JSON.
        java.nio.file.Files.write(new java.io.File(app.getFilesDir(), "config.json").toPath(), "{\"versionCode\": 1, \"debu".getBytes());
        follow(nextStarted(launch(WelcomeActivity.class, null)), LoginActivity.class);
        // The replacement config's debug URL points at the local stub API server on port 18080.
        assertTrue(ConfigUtil.getAppConfig(app).getDebugurl().startsWith("http://127.0.0.1:18080/"));
    }

    @Test
    public void refusedPermissionOrUnreachableServerEndsSplash() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        // Index 1 of the request holds write storage, after read storage at index 0.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(welcome).getLastRequestedPermission().requestedPermissions[1]);
        // Answers read as granted and write as denied; denying write alone finishes the splash
        // with the toast pointing to the settings.
        welcome.onRequestPermissionsResult(WelcomeActivity.MY_PERMISSIONS_REQUEST_STORE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(welcome.isFinishing());
        waitToast("请您在设置中打开裹裹的存储权限");

        // Grants the permission again and clears queued intents so the offline run checks only its
        // own starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).clearNextStartedActivities();
        server.stop();
        try {
            WelcomeActivity offline = launch(WelcomeActivity.class, null);
            waitToast("网络错误，请稍后重试。");
            waitUntil("splash ends", offline::isFinishing);
            assertNull(shadowOf(offline).getNextStartedActivity());
        } finally {
            // Restarts the API server on 18080 in finally, so it is running again even when an
            // assertion above fails.
            ApiServer.start(18080);
        }
    }
}

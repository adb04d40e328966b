/*
 * Runs the courier's push flow against the in-process store. Login hands a client id to
 * KYIntentService, the store queues pushes for that id, and each push becomes a notification whose
 * tap opens a screen. Robolectric only records started services. For that reason runPushServices
 * builds and starts each recorded KYIntentService intent by hand, and awaitNotification repeats
 * this until the notification shadow holds something. Tests share the static
 * KYIntentService.mediaPlayer, which the @Before method clears. foreground() fakes the
 * running-task list that separates in-app handling from starting the splash screen.
 */
package com.beldetro.single.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.receiver.KYIntentService;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.SettingActivity;
import com.beldetro.single.ui.activity.UserMessageActivity;
import com.beldetro.single.ui.activity.WelcomeActivity;
import com.beldetro.single.ui.activity.salesman.GrabOrderDetailActivity;
import com.beldetro.single.ui.activity.salesman.OrderDetailActivity;
import com.beldetro.single.ui.activity.salesman.ReceivingActivity;
import com.beldetro.single.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {
    /**
     * Cleared by awaitNotification before each wait, so get(0) there is the first notification
     * posted after that call.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Expected vibration pattern: no initial delay, then three 1500 ms buzzes separated by 600 ms
     * pauses.
     */
    private final long[] pattern = {0, 1500, 600, 1500, 600, 1500};
    /**
     * Set from the store by boundCourier or by the last test; the waitUntil lambdas poll its
     * clientId until the app's binding request updates it.
     */
    private Store.User courier;

    @Before
    public void sounds() {
        KYIntentService.mediaPlayer = null; // a player of an earlier test must not pass for this test's sound
        // Every media source reports a 60000 ms duration with no preparation delay, so a started
        // sound is still playing when isReallyPlaying is checked.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Runs the push services the Getui stand-in started (Robolectric only records startService). */
    private void runPushServices() {
        // Drains every recorded start intent; intents for other services are dropped, and each
        // KYIntentService intent gets a fresh service instance started with startId 1.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (KYIntentService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(KYIntentService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /** Logs the courier in and lets the push stand-in hand its client id to KYIntentService. */
    private MainActivity boundCourier() {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        // Running the started services is what delivers the client id, which the app saves as
        // gt_cid and reports to the server.
        runPushServices();
        courier = store.userByPhone(COURIER);
        // cid is read once, before the wait; the wait then polls only until the store's courier
        // record holds that same non-empty id.
        String cid = (String) SharedPreferencesUtils.getParam(app, "gt_cid", "");
        waitUntil("client id bound", () -> !cid.isEmpty() && cid.equals(courier.clientId));
        return main;
    }

    /** Waits for the server's next push to become a notification. */
    private Notification awaitNotification() {
        nm.cancelAll();
        // Each poll runs any services started since the previous poll, because a push turns into a
        // notification only inside KYIntentService.
        waitUntil("push notification", () -> {
            runPushServices();
            return shadowOf(nm).size() > 0;
        });
        return shadowOf(nm).getAllNotifications().get(0);
    }

    private String text(Notification n) {
        // The notification uses a custom layout; applying it to a throwaway parent inflates the
        // views so that the text_content label can be read.
        assertEquals(R.layout.my_notification, n.contentView.getLayoutId());
        return ((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.text_content))
                .getText().toString();
    }

    private void foreground() {
        // A single running task with MainActivity on top makes the app count as in front; the last
        // test puts another package on top instead.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    private Store.Order newOrder() {
        Store.Order o = new Store.Order();
        o.userId = store.userByPhone(NORMAL_USER).id;
        o.goodName = "推送测试件";
        // The & separates the two address parts; the grab notification shows them with a space, as
        // in "浙江省杭州市 西湖区文三路1号".
        o.fromAddress = "浙江省杭州市&西湖区文三路1号";
        o.toAddress = "浙江省杭州市&上城区解放路2号";
        o.fromTel = NORMAL_USER;
        o.toTel = "13900000001";
        o.weight = 1;
        // Returns the stored order, whose goodName the grab detail screen is later checked
        // against.
        return store.publishOrder(o, 0);
    }

    @Test
    public void clientIdIsKeptAndBoundToTheCourier() {
        boundCourier();
        // The client id bound on the server must equal the one the push channel kept in its own
        // preferences file.
        assertEquals(app.getSharedPreferences("getui_stub", 0).getString("cid", null), courier.clientId);
    }

    @Test
    public void serverPushesOpenTheirScreens() {
        boundCourier();
        foreground();

        Store.Order o = newOrder();
        Notification n = awaitNotification();
        assertEquals("您有新的订单可以抢：浙江省杭州市 西湖区文三路1号", text(n));
        // A new grab order also sets the has_order_notice flag and broadcasts the grab-list
        // refresh action.
        assertTrue((Boolean) SharedPreferencesUtils.getParam(app, "has_order_notice", false));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.ikyit.refresh.graborder".equals(i.getAction())));
        GrabOrderDetailActivity grab = follow(opened(n), GrabOrderDetailActivity.class);
        waitUntil("grab detail", () -> o.goodName.equals(text(grab, R.id.grab_order_name)));

        // Order 104 is a seeded order; its cancel notification opens its detail screen, where the
        // seeded good name is awaited.
        store.cancelOrder(104);
        n = awaitNotification();
        assertEquals("订单KY104已被取消", text(n));
        OrderDetailActivity detail = follow(opened(n), OrderDetailActivity.class);
        waitUntil("order detail", () -> "鞋子".equals(text(detail, R.id.good_name)));

        int[] tabs = {0, 2}; // the older notification, tapped after the newer one came, still opens its own tab
        Notification[] posted = new Notification[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            // Tab 0 pairs with order 107 sent out for delivery, and tab 2 with order 106 reaching
            // the site. Both notifications are posted before either is opened.
            Store.Order mine = store.orders.get(tabs[i] == 2 ? 106L : 107L);
            if (tabs[i] == 2) store.toSite(mine); else store.toDelivery(mine);
            posted[i] = awaitNotification();
            assertEquals("订单KY" + mine.id + (tabs[i] == 2 ? "已到达站点" : "开始派送"), text(posted[i]));
        }
        // Opening them in posting order taps the older notification after the newer one arrived,
        // so each must carry its own tab index.
        for (int i = 0; i < tabs.length; i++) {
            ReceivingActivity receiving = follow(opened(posted[i]), ReceivingActivity.class);
            assertEquals(tabs[i], ((ViewPager) receiving.findViewById(R.id.viewpager_print)).getCurrentItem());
        }

        // the push channel's plain-text test message comes before the next message: it is passed over
        synchronized (store) {
            // The plain-text entry is queued ahead of the message, so the first notification seen
            // must be the message's.
            store.pushQueues.computeIfAbsent(courier.clientId, k -> new ArrayList<>()).add("收到一条透传测试消息");
        }
        store.postMessage(courier.id, "系统通知", "明天停运");
        n = awaitNotification();
        assertEquals("系统通知", text(n));
        // A message push sets has_message_notice, the counterpart of the order flag.
        assertTrue((Boolean) SharedPreferencesUtils.getParam(app, "has_message_notice", false));
        UserMessageActivity msgs = follow(opened(n), UserMessageActivity.class);
        AdapterView<?> list = msgs.findViewById(R.id.msg_list);
        // The list fills from a server request, so the test waits only for a non-empty adapter.
        waitUntil("messages", () -> list.getAdapter().getCount() > 0);
    }

    @Test
    public void orderSoundsPlayWhenMusicIsOnElseThePhoneVibrates() {
        MainActivity main = boundCourier();
        foreground();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        newOrder();
        awaitNotification();
        assertTrue(shadowOf(KYIntentService.mediaPlayer).isReallyPlaying());
        store.cancelOrder(104);
        awaitNotification();
        // With the music switch at its default, checked, the cancel push both plays the sound and
        // vibrates with the expected pattern.
        assertTrue(shadowOf(KYIntentService.mediaPlayer).isReallyPlaying());
        assertArrayEquals(pattern, shadowOf(vibrator).getPattern());

        // the music switch in the settings (menu item 4)
        menuItem(main, 4);
        SettingActivity settings = follow(shadowOf(main).getNextStartedActivity(), SettingActivity.class);
        CheckBox music = settings.findViewById(R.id.music_on_off);
        assertTrue(music.isChecked());
        music.performClick();
        // The old player is released and cleared, and vibration stopped, so the asserts that
        // follow see only what the next push does.
        KYIntentService.mediaPlayer.release();
        KYIntentService.mediaPlayer = null;
        vibrator.cancel();

        newOrder();
        awaitNotification();
        // With music off no player is created, and vibration alone signals the new order.
        assertNull(KYIntentService.mediaPlayer);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertArrayEquals(pattern, shadowOf(vibrator).getPattern());
    }

    @Test
    public void clientIdWithoutUserIsKeptUnboundAndGrabInBackgroundOpensTheApp() {
        startLoggedIn(COURIER, COURIER_PWD);
        // With no stored user id, the client id that arrives is saved as gt_cid but not bound to
        // anyone on the server.
        SharedPreferencesUtils.setParam(app, "id", ""); // as after a logout
        runPushServices();
        String cid = (String) SharedPreferencesUtils.getParam(app, "gt_cid", "");
        assertFalse(cid.isEmpty());
        courier = store.userByPhone(COURIER);
        // Idling lets queued main-thread work finish before asserting that the server still holds
        // no client id.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(courier.clientId);

        // once a user id is stored, the kept cid is bound again (MainActivity on USERINFO_UPDATE)
        SharedPreferencesUtils.setParam(app, "id", String.valueOf(courier.id));
        app.sendBroadcast(new Intent(MainActivity.USERINFO_UPDATE));
        waitUntil("cid bound after login", () -> cid.equals(courier.clientId));

        // a grab push while another app is in front starts the app at its splash
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        // A foreign package on top makes the grab push start WelcomeActivity with a true "grab"
        // extra instead of handling it inside the app.
        other.topActivity = new ComponentName("com.other", "com.other.Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
        newOrder();
        awaitNotification();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("grab", false));
    }
}

/*
 * Sends the push receiver's broadcasts directly and checks what each one posts. A client id is
 * bound, each order message type gets one notification with its target screen and tab, and plain
 * text posts nothing. It also covers the alarm receiver's booked-pickup notification. It covers
 * the keep-alive service that binds the push service and rebinds it once disconnected. notified()
 * clears the manager, sends, idles the main looper and returns the first notification, so each
 * call sees only what its own broadcast posted.
 */
package com.beldetro.single.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.DefendProcess;
import com.beldetro.single.R;
import com.beldetro.single.receiver.AlarmReceiver;
import com.beldetro.single.receiver.KYDefendService;
import com.beldetro.single.receiver.KYPushService;
import com.beldetro.single.ui.activity.salesman.GrabOrderListActivity;
import com.beldetro.single.ui.activity.salesman.ReceivingActivity;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.igexin.sdk.PushConsts;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiversTest extends AppTestBase {
    /**
     * Action the push receiver listens on for this package; the "action" extra chooses between a
     * client id and message data.
     */
    private static final String GETUI = "com.igexin.sdk.action.com.beldetro.single";
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Sends the broadcast and returns the one notification it posted, or null. */
    private Notification notified(Intent broadcast) {
        nm.cancelAll();
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Null means nothing was posted, which the type table expects for type "7".
        return all.isEmpty() ? null : all.get(0);
    }

    private Notification message(String type) {
        // The payload is UTF-8 JSON; for type "3" it is
        // {"type":"3","orderId":"104","expressId":"1","message":"m3"}, so each ticker text is "m"
        // plus the type.
        return notified(new Intent(GETUI).putExtra("action", PushConsts.GET_MSG_DATA).putExtra("taskid", "t")
                .putExtra("messageid", "m").putExtra("payload", ("{\"type\":\"" + type
                        + "\",\"orderId\":\"104\",\"expressId\":\"1\",\"message\":\"m" + type + "\"}").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void gtReceiverKeepsAndBindsClientIdAndNotifiesEachMessageType() throws InterruptedException {
        startLoggedIn(COURIER, COURIER_PWD);
        app.sendBroadcast(new Intent(GETUI).putExtra("action", PushConsts.GET_CLIENTID).putExtra("clientid", "cid-gt"));
        Store.User courier = store.userByPhone(COURIER);
        // The receiver saves the client id as gt_cid and binds it to the logged-in courier on the
        // server.
        waitUntil("cid bound", () -> "cid-gt".equals(courier.clientId));
        assertEquals("cid-gt", SharedPreferencesUtils.getParam(app, "gt_cid", ""));

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Parallel tables by position give the type, the screen the tap opens (null when nothing
        // is posted), the tab extra, and vibration. For example, type "3" opens ReceivingActivity
        // on tab 1 and vibrates.
        String[] types = {"-1", "1", "2", "3", "4", "7"};
        String[] screens = {ReceivingActivity.class.getName(), GrabOrderListActivity.class.getName(),
                ReceivingActivity.class.getName(), ReceivingActivity.class.getName(), ReceivingActivity.class.getName(), null};
        int[] index = {0, 0, 0, 1, 2, 0};
        boolean[] vibrates = {true, false, true, true, false, false};
        Notification[] posted = new Notification[types.length];
        for (int i = 0; i < types.length; i++) {
            // Vibration is cancelled before each message so that isVibrating reflects only that
            // message.
            vibrator.cancel();
            Thread.sleep(2); // the clock's millisecond is each notification's id: pushes come apart
            posted[i] = message(types[i]);
            assertEquals(types[i], vibrates[i], shadowOf(vibrator).isVibrating());
        }
        // each notification opens its own screen and tab, also when tapped after later ones came
        for (int i = 0; i < types.length; i++) {
            Notification n = posted[i];
            // The type is passed as the assertion message, so a failure names the message type
            // that broke.
            assertEquals(types[i], screens[i], n == null ? null : opened(n).getComponent().getClassName());
            if (n != null) assertEquals(types[i], "m" + types[i], n.tickerText);
            if (n != null) assertEquals(types[i], index[i], opened(n).getIntExtra("index", 0));
        }
        // the push channel's plain-text test message is no order: nothing is posted
        assertNull(notified(new Intent(GETUI).putExtra("action", PushConsts.GET_MSG_DATA)
                .putExtra("payload", "收到一条透传测试消息".getBytes(StandardCharsets.UTF_8))));
        // One of the message types also broadcasts an order-received action carrying courier id
        // "1" and the payload's order id "104".
        Intent grabbed = shadowOf(app).getBroadcastIntents().stream()
                .filter(b -> "com.ikyit.order.received".equals(b.getAction())).findFirst().get();
        assertEquals("1", grabbed.getStringExtra("courierId"));
        assertEquals("104", grabbed.getStringExtra("orderId"));
    }

    @Test
    public void alarmPostsBookedPickupNotificationOpeningReceivingOnTabOne() {
        startLoggedIn(COURIER, COURIER_PWD);
        // The explicit intent goes straight to AlarmReceiver; its notification uses the same
        // custom layout and opens ReceivingActivity on tab 1.
        Notification n = notified(new Intent(app, AlarmReceiver.class));
        assertEquals("您有预约快递", n.tickerText);
        assertEquals(R.layout.my_notification, n.contentView.getLayoutId());
        ReceivingActivity receiving = follow(opened(n), ReceivingActivity.class);
        assertEquals(1, ((ViewPager) receiving.findViewById(R.id.viewpager_print)).getCurrentItem());
    }

    @Test
    public void defendServiceStartedByTheAppKeepsPushServiceBoundAndAnswersItsName() throws Exception {
        startLoggedIn(COURIER, COURIER_PWD);
        Intent start = null;
        // Drains all recorded starts and keeps the last KYDefendService intent, which is also
        // passed to onBind below.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (KYDefendService.class.getName().equals(i.getComponent().getClassName())) start = i;
        }
        // Starting the service binds the push service, leaving exactly one recorded connection.
        KYDefendService defend = Robolectric.buildService(KYDefendService.class, start).create().startCommand(0, 1).get();
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        assertEquals(1, bound.size());

        // the push service is killed: it is started and bound again
        bound.get(0).onServiceDisconnected(new ComponentName(app, KYPushService.class));
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> KYPushService.class.getName().equals(i.getComponent().getClassName())));
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        // The binder from onBind is wrapped through DefendProcess.Stub, and its process-name
        // answer is a single space.
        assertEquals(" ", DefendProcess.Stub.asInterface(defend.onBind(start)).getProName());
    }
}

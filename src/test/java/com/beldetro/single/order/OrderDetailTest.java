/*
 * Exercises the courier's order detail screen: pickup, goods editing, calls and maps,
 * pay-on-delivery QR polling, and signing with a code. openOrder walks from the home grid through
 * a list tab to the order's row and waits until the detail shows the order number; it leaves the
 * list screen and its tab in fields that rowOf reads afterwards. listChange reads the list-change
 * broadcasts the app sent, and showing inspects the latest dialog. Server effects are checked
 * directly on the stub store, and child screens' results are handed back with receiveResult.
 */
package com.beldetro.single.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.salesman.OrderDetailActivity;
import com.beldetro.single.ui.activity.salesman.ReceivingActivity;
import com.beldetro.single.ui.activity.salesman.ResetGooddetailActivity;
import com.beldetro.single.ui.activity.salesman.SalesmanGpsLocalActivity;
import com.beldetro.single.ui.activity.salesman.SignOrderActivity;
import com.beldetro.single.ui.fragment.BaseOrderListFragment;
import com.beldetro.single.ui.fragment.salesman.NotReceivingFragment;
import com.beldetro.single.ui.fragment.salesman.ReceivedFragment;
import com.beldetro.single.view.OkDialog;
import com.beldetro.single.view.QRcodeDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailTest extends AppTestBase {

    /**
     * Set by openOrder; rowOf dereferences tab, so it may only run after openOrder found a
     * matching fragment.
     */
    private ReceivingActivity myOrders;
    private BaseOrderListFragment tab;

    /** Home → 我的订单 → the tab → the order's row; waits until the detail has loaded. */
    private OrderDetailActivity openOrder(int tabId, Class<? extends BaseOrderListFragment> tabClass, long orderId) {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        ((GridView) main.findViewById(R.id.main_gridview)).performItemClick(null, 1, 1);
        myOrders = follow(nextStarted(main), ReceivingActivity.class);
        myOrders.findViewById(tabId).performClick();
        // Finds the page by class among the attached fragments; if several match the last one
        // wins, and if none matches tab stays null.
        for (Fragment f : myOrders.getSupportFragmentManager().getFragments()) {
            if (tabClass.isInstance(f)) tab = (BaseOrderListFragment) f;
        }
        // The tab loads asynchronously, so the row is looked up only once the order appears, and
        // its adapter position is used as the click position.
        waitUntil("the order in the tab", () -> rowOf(orderId) >= 0);
        ListView list = (ListView) tab.getView().findViewById(R.id.listview_content_view);
        list.performItemClick(null, rowOf(orderId), 0);
        OrderDetailActivity detail = follow(nextStarted(myOrders), OrderDetailActivity.class);
        // The detail fetches the order itself; the number field showing "KY" plus the id marks
        // that load as finished.
        waitUntil("order detail", () -> text(detail, R.id.orderno).equals("KY" + orderId));
        return detail;
    }

    /**
     * Linear scan of the tab's adapter; the -1 for an absent order is what the pickup test waits
     * for when the order leaves the list.
     */
    private int rowOf(long orderId) {
        for (int i = 0; i < tab.mOrderAdapter.getCount(); i++) {
            if (tab.mOrderAdapter.getItem(i).getId() == orderId) return i;
        }
        return -1;
    }

    /** change_falg of the last list-change broadcast, or -1. */
    private static int listChange() {
        // A matching broadcast without the extra yields 0, and with several broadcasts the last
        // one sent counts.
        int flag = -1;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.ikyit.order.changelist".equals(i.getAction())) flag = i.getIntExtra("change_falg", 0);
        }
        return flag;
    }

    @Test
    public void pickUpMovesOrderOnAndRefreshesLists() {
        OrderDetailActivity detail = openOrder(R.id.waiting_fragment, NotReceivingFragment.class, 104);
        assertEquals("待取件", text(detail, R.id.order_status));
        detail.findViewById(R.id.submit_order).performClick();
        // The detail closing marks the pickup answer; by then the store holds status 3 for the
        // order and a broadcast with flag 2 has gone out.
        waitUntil("pickup answer", detail::isFinishing);
        assertEquals(3, store.orders.get(104L).status);
        assertEquals(2, listChange());
        // The pending tab refreshes only after that broadcast, so the row disappears later.
        waitUntil("pending list without the order", () -> rowOf(104) < 0);
    }

    private static boolean showing(Class<? extends Dialog> type) {
        // Before any dialog is shown, getLatestDialog is null and isInstance is false, so the
        // method answers false.
        Dialog d = ShadowDialog.getLatestDialog();
        return type.isInstance(d) && d.isShowing();
    }

    @Test
    public void pickupOfCancelledOrderIsRefused() {
        OrderDetailActivity detail = openOrder(R.id.waiting_fragment, NotReceivingFragment.class, 104);
        // Cancelled in the store after the detail loaded, so the screen still offers pickup and
        // only the server's answer can refuse it.
        store.cancelOrder(104);
        detail.findViewById(R.id.submit_order).performClick();
        waitToast("订单状态错误，无法取件!");
        // The screen stays open and no list-change broadcast is sent.
        assertFalse(detail.isFinishing());
        assertEquals(-1, listChange());
    }

    @Test
    public void editGoodsBeforePickupRecomputesPriceFromLoginRates() {
        // This starting price and the 60000 distance are the inputs to the fee worked out at the
        // payFee assertion below.
        store.config.put("FAST_STARTING_PRICE", "20.00");
        store.orders.get(104L).distance = 60000;
        OrderDetailActivity detail = openOrder(R.id.waiting_fragment, NotReceivingFragment.class, 104);
        detail.findViewById(R.id.reset).performClick();
        // The request is kept so the editor's result can be handed back to the detail later.
        Intent request = nextStarted(detail);
        ResetGooddetailActivity edit = follow(request, ResetGooddetailActivity.class);
        ((EditText) edit.findViewById(R.id.goodet)).setText("运动鞋");
        EditText weight = (EditText) edit.findViewById(R.id.weightet);
        weight.setText("60");
        // Typing 60 is clamped at once to 50.0, with a toast.
        assertEquals("50.0", weight.getText().toString());
        waitToast("重量不能超过50kg");
        weight.setText("."); // the start of ".5"
        // Replacing "." with "8" gives the weight of 8 used in the fee.
        weight.setText("8");
        edit.findViewById(R.id.revert_ly).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        edit.findViewById(R.id.store).performClick();
        // The editor finishes once the server answers the update.
        waitUntil("update answer", edit::isFinishing);
        // (8-5)*1.8 + (60-5)*1.8 + 20 = 124.4, halved in the 50-200 km band
        assertEquals(62.2f, store.orders.get(104L).feeDetail.payFee, 0.001);
        assertEquals(1, store.orders.get(104L).isToPay);
        // Robolectric does not route the finished editor's result back by itself, so its result
        // code and intent are passed to the detail for the saved request.
        shadowOf(detail).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The detail reloads from the server, and its fee text matches the stored payFee.
        waitUntil("reloaded detail", () -> text(detail, R.id.pay_fee).equals("62.2"));
        assertEquals("运动鞋", text(detail, R.id.good_name));
        assertEquals("8.0kg", text(detail, R.id.good_weight));
        assertEquals("是", text(detail, R.id.is_arrive_pay));
    }

    @Test
    public void callsSenderOrRecipientAndMapsRecipientAddress() {
        OrderDetailActivity detail = openOrder(R.id.waiting_fragment, NotReceivingFragment.class, 104);
        detail.findViewById(R.id.call_img_btn).performClick();
        // The same dialog offers two parties: yes dials one, no the other; getNextStartedActivity
        // is read directly because the call intent is not followed into a screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
        detail.findViewById(R.id.call_img_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertEquals("tel:13900000015", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.nav_img_btn).performClick();
        SalesmanGpsLocalActivity map = follow(nextStarted(detail), SalesmanGpsLocalActivity.class);
        // The '&' separator of the stored recipient address shows as a space.
        assertEquals("收货地址：浙江省杭州市 萧山区人民路8号", text(map, R.id.startaddress));
    }

    @Test
    public void payOnDeliveryQrIsPolledUntilPaidThenSigns() {
        // Order 108 sits in the waiting-sign tab, and its button text differs from that of order
        // 109 in the signing test.
        OrderDetailActivity detail = openOrder(R.id.waiting_sgin_fragment, ReceivedFragment.class, 108);
        assertEquals("客户签收", text(detail, R.id.submit_order));
        detail.findViewById(R.id.submit_order).performClick();
        waitUntil("QR code", () -> showing(QRcodeDialog.class));
        Dialog qr = ShadowDialog.getLatestDialog();
        // Paying in the store while the QR dialog is up is what the polling must notice; the QR
        // dialog then closes and an OkDialog appears.
        store.markOrderPaid(store.orders.get(108L));
        waitUntil("paid notice", () -> showing(OkDialog.class));
        assertFalse(qr.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // asked again, the server answers 30013 (already paid): on to signing
        detail.findViewById(R.id.submit_order).performClick();
        // The sign screen starting is the only check here.
        follow(nextStarted(detail), SignOrderActivity.class);
    }

    @Test
    public void qrPollingEndsWithTheScreen() {
        OrderDetailActivity detail = openOrder(R.id.waiting_sgin_fragment, ReceivedFragment.class, 108);
        detail.findViewById(R.id.submit_order).performClick();
        waitUntil("QR code", () -> showing(QRcodeDialog.class));
        // recreate destroys this instance, so a poll still running for it would show the paid
        // notice once the store marks the order paid.
        detail.recreate(); // turned: this screen goes and a new one loads the order
        store.markOrderPaid(store.orders.get(108L));
        long end = System.currentTimeMillis() + 6000; // more than one 5 s poll period
        waitUntil("a poll period", () -> System.currentTimeMillis() > end);
        // No OkDialog appears in that time.
        assertFalse(showing(OkDialog.class));
    }

    @Test
    public void addressMayEndOpenAndButtonsWaitForTheOrder() {
        startLoggedIn(COURIER, COURIER_PWD);
        // An address with nothing after its '&' separator; the detail must still render it, the
        // separator becoming a trailing space.
        store.orders.get(104L).toAddress = "浙江省杭州市&";
        Gson gson = new Gson();
        // The order is built from the store's JSON through Gson and passed in the intent, without
        // opening the list.
        OrderDetailActivity detail = launch(OrderDetailActivity.class, new Intent().putExtra("order",
                gson.fromJson(store.orderJson(store.orders.get(104L)).toString(), GrabInfo.class)));
        waitUntil("order detail", () -> text(detail, R.id.orderno).equals("KY104"));
        assertEquals("浙江省杭州市 ", text(detail, R.id.recipient_address));

        // an order the server does not know: the buttons wait for one
        OrderDetailActivity gone = launch(OrderDetailActivity.class,
                new Intent().putExtra("order", gson.fromJson("{\"id\":999}", GrabInfo.class)));
        // Order 999 is not in the store, so the detail load fails with this toast.
        waitToast("订单不存在或已经被抢单!");
        // Each button that needs the loaded order answers with the same toast instead of acting.
        for (int id : new int[] {R.id.call_img_btn, R.id.nav_img_btn, R.id.reset}) {
            gone.findViewById(id).performClick();
            waitToast("订单详情尚未获取，请稍后重试。");
        }
        // None of those clicks started a screen.
        assertNull(shadowOf(gone).getNextStartedActivity());
    }

    @Test
    public void expiredQrClosesWithNotice() {
        // A time-to-live of zero makes the QR code expire as soon as it is issued.
        server.faceQrTtl = 0;
        try {
            OrderDetailActivity detail = openOrder(R.id.waiting_sgin_fragment, ReceivedFragment.class, 108);
            detail.findViewById(R.id.submit_order).performClick();
            waitToast("订单支付已过期,请重新发起支付");
            // The QR dialog was created, but after the expiry notice it is no longer showing.
            assertTrue(ShadowDialog.getLatestDialog() instanceof QRcodeDialog);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restored in finally, even when an assertion fails, so the server setting returns to
            // five minutes.
            server.faceQrTtl = 5 * 60_000L;
        }
    }

    @Test
    public void signsWithServerCodeAfterWrongCodeAndResend() {
        OrderDetailActivity detail = openOrder(R.id.waiting_sgin_fragment, ReceivedFragment.class, 109);
        // Order 109's button leads to the sign screen rather than to a QR code.
        assertEquals("签收", text(detail, R.id.submit_order));
        detail.findViewById(R.id.submit_order).performClick();
        Intent request = nextStarted(detail);
        SignOrderActivity sign = follow(request, SignOrderActivity.class);
        EditText code = (EditText) sign.findViewById(R.id.sms_code);
        String first = store.orders.get(109L).signCode;
        // Picks a code sure to differ from the stored one: if the stored code is 000000 the wrong
        // entry is 111111, otherwise it is 000000.
        code.setText(first.equals("000000") ? "111111" : "000000");
        sign.findViewById(R.id.next_btn).performClick();
        waitToast("签收码输入错误，签收失败！");
        assertFalse(sign.isFinishing());
        sign.findViewById(R.id.resend_sms).performClick();
        waitToast("签收码已重新发送");
        // The code is read from the store again after the resend, so it is whatever code the
        // resend left.
        code.setText(store.orders.get(109L).signCode);
        sign.findViewById(R.id.next_btn).performClick();
        waitUntil("signed", sign::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        // Signing finishes the screen with RESULT_OK and sets the stored status to 7.
        assertEquals(7, store.orders.get(109L).status);
        // The result is handed back by hand; after it the detail has sent a broadcast with flag 5
        // and reloads its status.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(5, listChange());
        waitUntil("reloaded detail", () -> text(detail, R.id.order_status).equals("已签收"));
    }
}

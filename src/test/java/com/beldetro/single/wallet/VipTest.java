/*
 * Runs the VIP purchase with WeChat as the payment method. WXAPIFactory's static paid field
 * decides the outcome: set to true, the store's trade becomes paid; left false, it does not.
 * setPaid flips the field by reflection, and the @After method resets it to false after each test.
 * buy chooses WeChat, presses buy and returns the first trade the store records. The pay result
 * goes through WXPayEntryActivity, and in these tests only a paid trade sets the isVip preference
 * to 1 and shows the success overlay.
 */
package com.beldetro.single.wallet;

import android.view.View;
import android.widget.GridView;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.VIPActivity;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class VipTest extends AppTestBase {

    private static void setPaid(boolean paid) throws Exception {
        Field f = WXAPIFactory.class.getDeclaredField("paid");
        f.setAccessible(true);
        // The field is static, so null is passed as the target object.
        f.setBoolean(null, paid);
    }

    @After
    public void unpaid() throws Exception {
        setPaid(false);
    }

    private static String isVipPref() {
        // Converts the stored value to text, so the Integer default 0 compares as "0".
        return SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "isVip", 0).toString();
    }

    /** Chooses WeChat, buys, and returns the trade the server made for it. */
    private Store.Trade buy(VIPActivity vip) {
        vip.findViewById(R.id.chat_layout).performClick();
        vip.findViewById(R.id.vip_btn).performClick();
        waitUntil("trade", () -> !store.trades.isEmpty());
        // The first trade in the store's map is taken as the one this purchase made.
        return store.trades.values().iterator().next();
    }

    /** WeChat's answer reaches the app's pay entry screen, which tells VIPActivity when paid. */
    private static void payResultArrives(VIPActivity vip) {
        follow(nextStarted(vip), WXPayEntryActivity.class);
    }

    @Test
    public void unpaidPurchaseLeavesTheUserNonVip() {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        menuItem(main, 1);
        VIPActivity vip = follow(nextStarted(main), VIPActivity.class);
        assertEquals(View.VISIBLE, vip.findViewById(R.id.unregister_layout).getVisibility());
        vip.findViewById(R.id.vip_btn).performClick();
        // Pressing buy before choosing a payment method only shows a toast.
        waitToast("请选择支付方式。");

        Store.Trade trade = buy(vip);
        assertEquals(6, trade.payCategory);
        payResultArrives(vip);
        // Lets a second of work pass so an unpaid result has had time to act before the checks
        // below.
        idleOneSecond();
        assertFalse(trade.paid);
        assertEquals(0, store.userByPhone(COURIER).isVip);
        assertEquals("0", isVipPref());
        assertEquals(View.GONE, vip.findViewById(R.id.dialog_layout).getVisibility());
    }

    @Test
    public void paidPurchaseFromTheBannerMakesTheUserVip() throws Exception {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        assertEquals(View.VISIBLE, main.findViewById(R.id.vas_layout).getVisibility());
        main.findViewById(R.id.vip_btn).performClick();
        VIPActivity vip = follow(nextStarted(main), VIPActivity.class);
        setPaid(true);
        Store.Trade trade = buy(vip);
        waitUntil("paid", () -> trade.paid);
        // The trade is already paid on the server, yet the preference stays 0 until the pay result
        // reaches the app.
        assertEquals("0", isVipPref());
        payResultArrives(vip);
        waitUntil("success overlay", () -> vip.findViewById(R.id.dialog_layout).getVisibility() == View.VISIBLE);
        assertEquals("1", isVipPref());
        vip.findViewById(R.id.dialogclose).performClick();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.register_layout).getVisibility());
        // The privilege grid shows four entries, both right after buying and for an existing VIP.
        assertEquals(4, ((GridView) vip.findViewById(R.id.privilegegv)).getAdapter().getCount());
    }

    @Test
    public void vipSeesPrivileges() {
        MainActivity main = startLoggedIn(VIP_COURIER, VIP_COURIER_PWD);
        menuItem(main, 1);
        VIPActivity vip = follow(nextStarted(main), VIPActivity.class);
        assertEquals(View.GONE, vip.findViewById(R.id.unregister_layout).getVisibility());
        assertEquals(4, ((GridView) vip.findViewById(R.id.privilegegv)).getAdapter().getCount());
    }
}

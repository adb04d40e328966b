/*
 * Drives the courier's wallet under Robolectric, through its bill history and its withdrawal
 * screen. Both tests enter through openWallet and start from a shown balance of 128.50.
 */
package com.beldetro.single.wallet;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.ui.activity.CashMoneyActivity;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.MyConsumeActivity;
import com.beldetro.single.ui.activity.MyWalletActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTestBase {

    private MyWalletActivity openWallet() {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        menuItem(main, 0);
        return follow(nextStarted(main), MyWalletActivity.class);
    }

    @Test
    public void balanceCountsUpAndHistoryLoadsMoreAndRefreshes() {
        // Ten bills give the history enough rows for a second page; the wallet still expects
        // 128.50, the same as the withdrawal test, which adds none.
        for (int i = 0; i < 10; i++) store.addBill(1, i + 1, 8, "订单收入", "KY" + i);
        MyWalletActivity wallet = openWallet();
        waitText(wallet, R.id.money_count_tv, "128.50");

        wallet.findViewById(R.id.myhistory).performClick();
        MyConsumeActivity history = follow(shadowOf(wallet).getNextStartedActivity(), MyConsumeActivity.class);
        ListView list = history.findViewById(R.id.listview);
        View refresh = history.findViewById(R.id.refresh_load_view);
        // The first page holds 12 rows; a pull up from the last row must add 2 more, and a pull
        // down from the top must reload page one, dropping back to 12.
        waitUntil("first page", () -> list.getAdapter().getCount() == 12);
        list.setSelection(11);
        pull(refresh, -400);
        waitUntil("second page", () -> list.getAdapter().getCount() == 14);

        // The newly added bill must come first after the refresh, which shows the list is reloaded
        // rather than appended to.
        store.addBill(1, 7, 1, "一级返现", "");
        list.setSelection(0);
        pull(refresh, 400);
        waitUntil("refreshed first page", () -> list.getAdapter().getCount() == 12
                && "一级返现".contentEquals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.affair)).getText()));
    }

    @Test
    public void withdrawNeedsBoundWeChatAndBalanceThenReloadsWallet() {
        MyWalletActivity wallet = openWallet();
        waitText(wallet, R.id.money_count_tv, "128.50");
        wallet.findViewById(R.id.getMoneylayout).performClick();
        CashMoneyActivity cash = follow(shadowOf(wallet).getNextStartedActivity(), CashMoneyActivity.class);
        // The cash screen shows the balance as 128.5, without the trailing zero the wallet shows.
        waitText(cash, R.id.cash_balance_tv, "128.5");
        EditText money = cash.findViewById(R.id.cash_money_et);

        // A withdrawal tried before any WeChat account is bound is refused with a not-bound toast.
        money.setText("28");
        cash.findViewById(R.id.cash_submit).performClick();
        waitToast("用户未绑定提现的微信账户");

        cash.findViewById(R.id.cash_bind_wechat).performClick();
        waitToast("微信绑定成功");
        assertEquals("已绑定微信", text(cash, R.id.cash_bind_wechat));
        assertTrue(store.userByPhone(COURIER).openid.length() > 0);

        // 129 is above the 128.5 balance and is sent twice before any answer arrives; the
        // insufficient-balance toast must appear and no loading dialog may stay showing.
        money.setText("129");
        cash.findViewById(R.id.cash_submit).performClick();
        cash.findViewById(R.id.cash_submit).performClick(); // a second tap before the answer
        waitUntil("both answers", () -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.showedToast("账户余额不足"));
        assertTrue("a loading dialog stays", ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        ShadowToast.reset();

        // Withdrawing 28 from 128.5 leaves 100.5: the cash screen closes and the wallet beneath it
        // reloads to 100.50, matching the stored balance.
        money.setText("28");
        cash.findViewById(R.id.cash_submit).performClick();
        waitToast("提现申请成功");
        assertTrue(cash.isFinishing());
        waitText(wallet, R.id.money_count_tv, "100.50");
        assertEquals(100.5, store.userByPhone(COURIER).balance, 0.001);
    }
}

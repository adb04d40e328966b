/*
 * Tests the monthly-settlement wallet: the balance and monthly totals, a withdrawal, the
 * month-by-month bill list, one month's bill and an order opened from it. Data comes from the stub
 * store. monthlyOrder clones seed order 110 with its own id, date, type and fee, so a test can
 * place orders just inside or just outside a billing cycle. The last test sets book_date in
 * preferences and checks that only orders from the cycle start onward are listed and that their
 * fees add up to an exact two-decimal total.
 */
package com.beldetro.single.wallet;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.ui.activity.BillingInquiriesActivity;
import com.beldetro.single.ui.activity.CashMoneyActivity;
import com.beldetro.single.ui.activity.MonthlyKnotHistoryActivity;
import com.beldetro.single.ui.activity.MonthlyMyWalletActivity;
import com.beldetro.single.ui.activity.salesman.OrderDetailActivity;
import com.beldetro.single.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MonthlyWalletTest extends AppTestBase {

    /**
     * Takes any View, so the same helper reads activities as well as list rows.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A monthly-settled order of the courier, a copy of seed order 110 with its own date and fee. */
    private Store.Order monthlyOrder(long id, long createDate, int orderType, float fee) {
        // Copies only user, courier and addresses from order 110; every clone gets status 7, the
        // monthly flag and a fresh Fee object, so changing its fee leaves order 110 untouched.
        Store.Order o = store.orders.get(110L), n = new Store.Order();
        n.id = id;
        n.orderNo = "KY" + id;
        n.userId = o.userId;
        n.courierId = o.courierId;
        n.status = 7;
        n.monthly = true;
        n.orderType = orderType;
        n.createDate = createDate;
        n.toAddress = o.toAddress;
        n.fromAddress = o.fromAddress;
        n.feeDetail = new Store.Fee();
        // The single fee value is used as both the pay fee and the goods fee.
        n.feeDetail.payFee = n.feeDetail.goodsFee = fee;
        store.orders.put(id, n);
        return n;
    }

    @Test
    public void monthlyWalletWithdrawsAndOpensAMonthsBillAndAnOrder() {
        store.userByPhone(COURIER).openid = "wx-openid-1";
        // Lowering order 110's pay fee to 0.5 is what makes the current month's bill read 0.50
        // below.
        store.orders.get(110L).feeDetail.payFee = 0.5f;
        startLoggedIn(COURIER, COURIER_PWD);
        MonthlyMyWalletActivity wallet = launch(MonthlyMyWalletActivity.class, null);
        waitText(wallet, R.id.money_count_tv, "128.50");
        waitText(wallet, R.id.money_monthly_count_tv, "20.00");

        wallet.findViewById(R.id.getMoneylayout).performClick();
        CashMoneyActivity cash = follow(shadowOf(wallet).getNextStartedActivity(), CashMoneyActivity.class);
        // The cash screen shows the balance without the trailing zero (128.5), while the wallet
        // shows 128.50.
        assertEquals("128.5", text(cash, R.id.cash_balance_tv));
        ((EditText) cash.findViewById(R.id.cash_money_et)).setText("100");
        cash.findViewById(R.id.cash_submit).performClick();
        waitToast("提现申请成功");
        // Withdrawing 100 of 128.50 leaves 28.50 once the wallet refreshes.
        waitText(wallet, R.id.money_count_tv, "28.50");

        wallet.findViewById(R.id.monthly_knot_bill).performClick();
        MonthlyKnotHistoryActivity history = follow(shadowOf(wallet).getNextStartedActivity(), MonthlyKnotHistoryActivity.class);
        RecyclerView rv = history.findViewById(R.id.rv_sticky_example);
        // Two rows are expected: the current month, and the month of seed order 111.
        waitUntil("months", () -> rv.getAdapter() != null && rv.getChildCount() == 2);
        Calendar now = Calendar.getInstance(), old = Calendar.getInstance();
        old.setTimeInMillis(store.orders.get(111L).createDate);
        View first = rv.getChildAt(0);
        assertEquals(now.get(Calendar.YEAR) + "年", text(history, R.id.tv_sticky_header_view));
        assertEquals((now.get(Calendar.MONTH) + 1) + "月账单", text(first, R.id.sticky_item_month));
        // The current month holds only order 110 at 0.50, and the older month totals 43.68.
        assertEquals("0.50", text(first, R.id.sticky_item_amount));
        assertEquals("43.68", text(rv.getChildAt(1), R.id.sticky_item_amount));
        assertEquals((old.get(Calendar.MONTH) + 1) + "月账单", text(rv.getChildAt(1), R.id.sticky_item_month));

        first.findViewById(R.id.sticky_item_content).performClick();
        BillingInquiriesActivity bill = follow(shadowOf(history).getNextStartedActivity(), BillingInquiriesActivity.class);
        assertEquals("0.50", text(bill, R.id.tv_amount_money));
        assertEquals("月账单总额(" + new SimpleDateFormat("yyyy/MM").format(now.getTime()) + ")", text(bill, R.id.year_month));
        ListView list = bill.findViewById(R.id.billing_inquiries_order_list);
        assertEquals(1, list.getAdapter().getCount());
        // Performs the row click with a freshly built view for position 0 as the clicked view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        OrderDetailActivity detail = follow(nextStarted(bill), OrderDetailActivity.class);
        waitText(detail, R.id.orderno, "KY110"); // the screen fetches its order itself
    }

    @Test
    public void noMonthlyOrdersShowsNoData() {
        startLoggedIn(VIP_COURIER, VIP_COURIER_PWD);
        MonthlyKnotHistoryActivity history = launch(MonthlyKnotHistoryActivity.class, null);
        waitUntil("no data", () -> history.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
    }

    /** Billing day yesterday: the cycle starts today at 0:00, so only today's orders count, summed without float noise. */
    @Test
    public void currentBillShowsTheCyclesOrdersAndTotal() {
        Calendar start = Calendar.getInstance();
        // Stores yesterday's day of the month as the billing day, so the current cycle begins at
        // today's midnight.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "book_date", start.get(Calendar.DAY_OF_MONTH) - 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        long from = start.getTimeInMillis(), now = System.currentTimeMillis();
        // Clears the monthly flag on every seed order so only the three clones can enter the bill.
        for (Store.Order o : store.orders.values()) o.monthly = false;
        // Orders 901 and 902 fall between midnight and now, at one half and one third of the span;
        // 903 is one hour before midnight and so lies outside the cycle.
        monthlyOrder(901, from + (now - from) / 2, 4, 0.1f);
        monthlyOrder(902, from + (now - from) / 3, 2, 0.2f);
        monthlyOrder(903, from - 3600_000L, 4, 5f);

        startLoggedIn(COURIER, COURIER_PWD);
        BillingInquiriesActivity bill = launch(BillingInquiriesActivity.class, null);
        ListView list = bill.findViewById(R.id.billing_inquiries_order_list);
        waitUntil("cycle's orders", () -> list.getAdapter().getCount() == 2);
        // The fees 0.1 and 0.2 must show as 0.30, with no float remainder.
        assertEquals("0.30", text(bill, R.id.tv_amount_money));
        // The title names the month after the cycle's start month; a cycle that starts in March,
        // for example, is titled with April.
        start.add(Calendar.MONTH, 1);
        assertEquals("月账单总额(" + new SimpleDateFormat("yyyy/MM").format(start.getTime()) + ")",
                text(bill, R.id.year_month));
    }
}

/*
 * Drives the courier's order list screen, reached from the home grid, and checks its five tab
 * pages against the stub store. openMyOrders logs in and follows the intent the grid click starts.
 * page pulls a tab's fragment from the pager adapter. assertTab checks the pager position and the
 * underline offset, then waits until that fragment's adapter holds exactly the expected ids in
 * order. Tests edit store orders before opening the screen, so the list answers reflect those
 * edits.
 */
package com.beldetro.single.order;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.salesman.ReceivingActivity;
import com.beldetro.single.ui.adapter.OrderAdapter;
import com.beldetro.single.ui.fragment.BaseOrderListFragment;
import com.beldetro.single.ui.fragment.salesman.AllOrderFragment;
import com.beldetro.single.util.DateUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;

public class MyOrdersTest extends AppTestBase {
    /**
     * Container ids in pager order, so TABS[i] is the clickable header of page i; the underline
     * arithmetic in assertTab assumes exactly these five.
     */
    private static final int[] TABS = {R.id.app_order_list, R.id.waiting_fragment, R.id.waiting_pay_fragment,
            R.id.waiting_sgin_fragment, R.id.received_fragment};

    /**
     * Renders the adapter's ids with List.toString, e.g. "[104]", or "[]" when empty, so a tab's
     * content and its order compare as one string against the expected literals.
     */
    private static String ids(OrderAdapter adapter) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(adapter.getItem(i).getId());
        return ids.toString();
    }

    /**
     * Callers read the returned fragment's view and mOrderAdapter, so this relies on the pager
     * adapter's getItem handing back the live page for that index; the cast fails if the pager
     * holds another adapter type.
     */
    private static BaseOrderListFragment page(ReceivingActivity screen, int tab) {
        ViewPager pager = screen.findViewById(R.id.viewpager_print);
        return (BaseOrderListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    private ReceivingActivity openMyOrders() {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        // Position 1 of the home grid opens this screen; the intent that click starts is followed
        // into a ReceivingActivity.
        clickItem(main, R.id.main_gridview, 1);
        return follow(nextStarted(main), ReceivingActivity.class);
    }

    /** Waits until the tab shows these orders (newest first) and checks pager and underline. */
    private static void assertTab(ReceivingActivity screen, int tab, String orders) {
        ViewPager pager = screen.findViewById(R.id.viewpager_print);
        assertEquals(tab, pager.getCurrentItem());
        RelativeLayout.LayoutParams line = (RelativeLayout.LayoutParams) screen.findViewById(R.id.red_line_horizontal).getLayoutParams();
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        // The division runs before the multiplication, so the underline sits at whole fifths: on a
        // 1081-pixel-wide display 1081/5 is 216, and tab 3 expects 648.
        assertEquals(width / 5 * tab, line.leftMargin);
        BaseOrderListFragment page = page(screen, tab);
        // The adapter may not exist yet when the page first attaches, hence the null check inside
        // the wait; the string comparison needs the same ids in the same order, not just the same
        // set.
        waitUntil("orders of tab " + tab, () -> page.mOrderAdapter != null && ids(page.mOrderAdapter).equals(orders));
    }

    @Test
    public void fiveTabsListTheCouriersOrdersByStatus() {
        ReceivingActivity screen = openMyOrders();
        // Indexed by tab: page 0 lists all eight of the courier's orders, and each other page
        // holds only its subset.
        String[] expected = {"[110, 104, 105, 106, 107, 108, 109, 111]", "[104]", "[105]", "[108, 109]", "[110, 111]"};
        assertTab(screen, 0, expected[0]);
        // a recycled row of a pending order shows the time of the order bound next (105, awaiting pay)
        ListView all = page(screen, 0).getView().findViewById(R.id.listview_content_view);
        // Binding position 2 into the view first built for position 1 exercises view recycling,
        // since the old row's text must be overwritten.
        View row = all.getAdapter().getView(2, all.getAdapter().getView(1, null, all), all);
        assertEquals(DateUtil.getDateTimeFormat(store.orders.get(105L).createDate),
                ((TextView) row.findViewById(R.id.order_time)).getText().toString());
        // Tabs are visited out of order, so each click jumps across pages and the underline is
        // rechecked from a different starting page.
        for (int tab : new int[]{4, 1, 3, 2}) {
            screen.findViewById(TABS[tab]).performClick();
            assertTab(screen, tab, expected[tab]);
        }
        // a swipe moves the underline too
        ((ViewPager) screen.findViewById(R.id.viewpager_print)).setCurrentItem(3);
        assertTab(screen, 3, expected[3]);
    }

    @Test
    public void listsHoldOnlyOrdersTakenAsCourierPageByPage() {
        // the courier also sent an order as a customer; another courier took it
        Store.Order sent = store.orders.get(104L);
        // Order 104 is dated after every other order, so if the list also returned orders the
        // courier sent as a customer, it would head tab 1 and the expected string below would
        // fail.
        sent.userId = 1;
        sent.courierId = 3;
        long now = System.currentTimeMillis(); // one reading: the orders' times are 1 ms apart, newest first
        sent.createDate = now + 1000;
        // Thirteen extra orders, 200 to 212, all for this courier with status 2, one millisecond
        // apart so 200 is newest; thirteen is one more than the first page shows.
        for (int i = 0; i < 13; i++) {
            Store.Order o = new Store.Order();
            o.id = 200 + i;
            o.orderNo = "KY" + o.id;
            o.courierId = 1;
            o.status = 2;
            o.createDate = now - i;
            o.fromAddress = o.toAddress = "杭州市&西湖区" + i + "号";
            o.feeDetail = new Store.Fee();
            store.orders.put(o.id, o);
        }
        ReceivingActivity screen = openMyOrders();
        screen.findViewById(TABS[1]).performClick();
        // Only twelve ids arrive at first, 200 to 211, and 104 is absent although the first test
        // sees it in this tab.
        assertTab(screen, 1, "[200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211]");

        BaseOrderListFragment page = page(screen, 1);
        ListView list = page.getView().findViewById(R.id.listview_content_view);
        // Scrolling to the twelfth row (index 11) before the upward pull makes the gesture load
        // the next page; afterwards only 212 is appended.
        list.setSelection(11);
        pull(page.getView().findViewById(R.id.refresh_load_view), -400);
        assertTab(screen, 1, "[200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212]");
    }

    @Test
    public void aRouteAnswerAfterARefreshKeepsToItsOrder() {
        ReceivingActivity screen = openMyOrders();
        assertTab(screen, 0, "[110, 104, 105, 106, 107, 108, 109, 111]");
        OrderAdapter adapter = page(screen, 0).mOrderAdapter;
        // Row 1 of tab 0 is order 104, per the order asserted just above.
        GrabInfo pending = adapter.getItem(1);
        // The pickup distance is filled in asynchronously; the value read once it is positive is
        // the order's own.
        waitUntil("pickup distance", () -> pending.getSelfFromDistance() > 0);
        float own = pending.getSelfFromDistance();
        // Binding row 1 starts that row's route search.
        adapter.getView(1, null, (ViewGroup) page(screen, 0).getView().findViewById(R.id.listview_content_view));
        // a refresh answers before that row's route search, with another order alone
        adapter.notifyAdapterDataSetChanged(true, Collections.singletonList(adapter.getItem(0)));
        idleOneSecond();
        // After queued work has had a second to run, the order that was at row 1 still carries its
        // own distance, not one computed for whatever the replaced list now holds.
        assertEquals(own, pending.getSelfFromDistance(), 0.001);
    }

    @Test
    public void anErrorAnsweredAfterTheListIsLeftIsDropped() {
        startLoggedIn(COURIER, COURIER_PWD);
        FragmentActivity host = launch(FragmentActivity.class, null);
        AllOrderFragment page = new AllOrderFragment();
        TextView header;
        synchronized (store) { // the server answers only after the list is left
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            // The header is captured while the view exists, so it can still be read after the
            // fragment is removed.
            header = (TextView) ((ViewGroup) page.getView().findViewById(R.id.refresh_load_view)).getChildAt(1);
            host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
            store.tokens.clear(); // the account signed in on another device meanwhile
        }
        // The only check: the removed fragment's header reaches this text after the failed answer
        // comes in.
        waitUntil("the answer", () -> header.getText().toString().equals("刷新成功"));
    }
}

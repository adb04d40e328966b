/*
 * Checks the order info screen reached from the three counters on the home screen: each counter
 * opens the screen on its own tab, and tab titles switch pages. The five arrays run in parallel by
 * tab index. assertTab waits for that tab's description, then checks the pager page, the title
 * colors, and the first row of the tab's three-row list.
 */
package com.beldetro.single.order;

import android.graphics.Color;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.OrderInfoActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OrderInfoTest extends AppTestBase {
    private static final int[] COUNTERS = {R.id.total_to_be_taken, R.id.total_order_transit, R.id.total_already_sign};
    private static final int[] TABS = {R.id.to_be_taken_text, R.id.order_transit_text, R.id.already_sign_text};
    private static final int[] LISTS = {R.id.to_be_taken, R.id.order_transit, R.id.already_sign};
    private static final String[] DESCRIBE = {"以下是待取件的快递", "以下是运送中的快递", "以下是已签收的快递"};
    /**
     * Expected state text of the first row in each tab's list.
     */
    private static final String[] STATES = {"666", "快递到达[南京分拨中心]", "已签收，期待再次为您服务"};

    /** The screen shows tab index: pager page, red title, description and that tab's list. */
    private static void assertTab(OrderInfoActivity screen, int index) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The description is the only thing waited for; once it matches, the other checks run at
        // once.
        waitUntil("tab " + index, () -> DESCRIBE[index].equals(text(screen, R.id.content_describe)));
        assertEquals(index, pager.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            // Only the selected title is red; the other two must be black.
            assertEquals(i == index ? Color.RED : Color.BLACK, ((TextView) screen.findViewById(TABS[i])).getCurrentTextColor());
        }
        // Relies on getItem returning the live page, since its view is read.
        ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(LISTS[index]);
        assertEquals(3, list.getAdapter().getCount());
        TextView state = list.getAdapter().getView(0, null, list).findViewById(R.id.express_state);
        assertEquals(STATES[index], state.getText().toString());
    }

    @Test
    public void countersOpenTheirTab() {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        for (int index = 0; index < 3; index++) {
            main.findViewById(COUNTERS[index]).performClick();
            OrderInfoActivity screen = follow(nextStarted(main), OrderInfoActivity.class);
            int width = screen.getResources().getDisplayMetrics().widthPixels;
            LinearLayout.LayoutParams line = (LinearLayout.LayoutParams) screen.findViewById(R.id.red_line_hori).getLayoutParams();
            // Integer division first: on a 1081-pixel-wide display each third is 360, so index 2
            // expects 720.
            assertEquals(index * (width / 3), line.leftMargin);
            assertTab(screen, index);
        }
    }

    @Test
    public void tabTitlesSwitchThePage() {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        main.findViewById(COUNTERS[1]).performClick();
        OrderInfoActivity screen = follow(nextStarted(main), OrderInfoActivity.class);
        // The screen opens on index 1 from its counter, so clicks on 2, 0 and then 1 each change
        // the page.
        for (int index : new int[]{2, 0, 1}) {
            screen.findViewById(TABS[index]).performClick();
            assertTab(screen, index);
        }
    }
}

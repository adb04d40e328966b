/*
 * Checks the courier's grab-order list and detail screen against the orders held in the server's
 * Store. openGrabList logs in as the courier and opens grid position 0; the tests then wait on
 * adapter counts, row texts and toasts, because answers and route searches finish on other
 * threads. They cover a grab and the list refresh after it, paging until the server's total is
 * reached, a route answer that comes after a refresh, an address with nothing after its '&', and
 * refusals for a missing order, a taken order and an account without the courier role.
 */
package com.beldetro.single.order;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.ui.adapter.GrabOrderAdapter;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.salesman.GrabOrderDetailActivity;
import com.beldetro.single.ui.activity.salesman.GrabOrderListActivity;
import com.beldetro.single.util.SharedPreferencesUtils;

import org.junit.Test;

import java.util.Collections;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GrabOrderTest extends AppTestBase {

    private GrabOrderListActivity openGrabList() {
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        clickItem(main, R.id.main_gridview, 0);
        return follow(nextStarted(main), GrabOrderListActivity.class);
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a new row view for the position, so data rows can be read without waiting for
        // layout; the distance text is read from the laid-out child instead.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void courierGrabsAnOpenOrderFromTheList() {
        GrabOrderListActivity grabList = openGrabList();
        ListView list = grabList.findViewById(R.id.listview_content_view);
        waitUntil("open orders", () -> list.getAdapter().getCount() == 2);
        // newest first; pickup distance from the courier's position (30.274084,120.155070)
        assertEquals("西湖区文三路100号", rowText(list, 0, R.id.order_address));
        waitUntil("pickup distance", () -> list.getChildAt(0) != null
                && ((TextView) list.getChildAt(0).findViewById(R.id.distance)).getText().toString().equals("取件距您0.72km"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent toDetail = nextStarted(grabList);
        GrabOrderDetailActivity detail = follow(toDetail, GrabOrderDetailActivity.class);
        TextView good = detail.findViewById(R.id.grab_order_name);
        waitUntil("order detail", () -> good.getText().toString().equals("文件"));
        assertEquals("0.72km", text(detail, R.id.receive_distance));
        assertEquals("3.20km", text(detail, R.id.order_distance));
        // the ride route from sender to recipient on the map
        AMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
        // The route is drawn as two markers, and the camera centres near latitude 30.267 within
        // 0.001.
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals(30.267, map.getCameraPosition().target.latitude, 0.001);

        detail.findViewById(R.id.grab_order_image).performClick();
        waitToast("抢单成功，请通知发件人。");
        assertTrue(detail.isFinishing());
        Store.Order taken = store.orders.get(101L);
        // Order 101 now belongs to the courier (id 1) with status 2.
        assertEquals(1, taken.courierId);
        assertEquals(2, taken.status);

        // back on the list, the taken order is gone after the refresh
        shadowOf(grabList).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // After the result is handed back, only order 102 remains open, at row 0.
        waitUntil("refreshed list", () -> list.getAdapter().getCount() == 1);
        assertEquals("拱墅区莫干山路200号", rowText(list, 0, R.id.order_address));
    }

    private void publish(int n) {
        long now = System.currentTimeMillis(); // one reading: the orders' times are 1 ms apart, newest first
        for (int i = 0; i < n; i++) {
            Store.Order o = new Store.Order();
            // Every order is ten hours old, and order i is i ms older than order 0, so list order
            // follows i.
            o.createDate = now - 10 * 3600_000L - i;
            o.weight = 1;
            o.distance = 2000;
            o.goodName = "包裹" + i;
            o.fromAddress = "浙江省杭州市&西湖区文二路" + i + "号";
            o.toAddress = "浙江省杭州市&上城区延安路" + i + "号";
            o.fromLat = 30.28;
            o.fromLng = 120.15;
            store.publishOrder(o, 0);
        }
    }

    @Test
    public void listPagesWhileTotalSaysMoreAndRefreshStartsOver() {
        // Thirteen new orders plus the two already stored make a total of 15: the first page shows
        // 12 and the second adds 3.
        publish(13);
        GrabOrderListActivity grabList = openGrabList();
        ListView list = grabList.findViewById(R.id.listview_content_view);
        View refresh = grabList.findViewById(R.id.refresh_load_view);
        waitUntil("first page", () -> list.getAdapter().getCount() == 12);

        list.setSelection(11);
        pull(refresh, -400);
        waitUntil("second page", () -> list.getAdapter().getCount() == 15);
        // Row 14 is the oldest published order (i = 12); its address shows only the part after the
        // '&'.
        assertEquals("西湖区文二路12号", rowText(list, 14, R.id.order_address));

        // the list holds all the total said: a further pull asks for nothing more
        publish(1);
        list.setSelection(14);
        pull(refresh, -400);
        idleOneSecond();
        assertEquals(15, list.getAdapter().getCount());

        // pull to refresh starts again at the first page
        list.setSelection(0);
        pull(refresh, 400);
        // A refresh replaces the 15 rows with a new first page of 12.
        waitUntil("refreshed first page", () -> list.getAdapter().getCount() == 12);
        waitUntil("pickup distance", () -> list.getChildAt(0) != null
                && ((TextView) list.getChildAt(0).findViewById(R.id.distance)).getText().toString().equals("取件距您0.72km"));
    }

    @Test
    public void aRouteAnswerAfterARefreshKeepsToItsOrder() {
        ListView list = openGrabList().findViewById(R.id.listview_content_view);
        GrabOrderAdapter adapter = (GrabOrderAdapter) list.getAdapter();
        // Row 1's own pickup distance must be known (above zero) before it is recorded as the
        // value to keep.
        waitUntil("pickup distances", () -> adapter.getCount() == 2 && adapter.getItem(1).getSelfFromDistance() > 0);
        GrabInfo second = adapter.getItem(1);
        float own = second.getSelfFromDistance();
        // Building both rows starts their route searches.
        adapter.getView(0, null, list);
        adapter.getView(1, null, list);
        // a refresh answers before those rows' route searches, with the second order alone
        adapter.notifyAdapterDataSetChanged(true, Collections.singletonList(second));
        idleOneSecond();
        // The second order's own distance must be unchanged, so no route answer was written onto
        // it after it moved to position 0.
        assertEquals(own, second.getSelfFromDistance(), 0.001);
    }

    @Test
    public void anAddressEndingInItsSeparatorShowsNoStreet() {
        // Nothing follows the '&' in order 102's recipient address, so row 1 must show an empty
        // street.
        store.orders.get(102L).toAddress = "浙江省杭州市&";
        ListView list = openGrabList().findViewById(R.id.listview_content_view);
        waitUntil("open orders", () -> list.getAdapter().getCount() == 2);
        assertEquals("", rowText(list, 1, R.id.item_order_to_address));
    }

    @Test
    public void takenOrderAndNonCourierAreRefused() {
        GrabOrderListActivity grabList = openGrabList();
        ListView list = grabList.findViewById(R.id.listview_content_view);
        waitUntil("open orders", () -> list.getAdapter().getCount() == 2);
        // an order gone from the server leaves the detail unread: the grab waits for it
        store.orders.remove(101L);
        list.performItemClick(list.getChildAt(0), 0, 0);
        GrabOrderDetailActivity unread = follow(nextStarted(grabList), GrabOrderDetailActivity.class);
        waitToast("该订单数据异常，请稍后重试。");
        unread.findViewById(R.id.grab_order_image).performClick();
        waitToast("订单详情尚未获取，请稍后重试。");

        list.performItemClick(list.getChildAt(1), 1, 1);
        GrabOrderDetailActivity detail = follow(nextStarted(grabList), GrabOrderDetailActivity.class);
        TextView good = detail.findViewById(R.id.grab_order_name);
        waitUntil("order detail", () -> good.getText().toString().equals("衣物"));

        // another courier was quicker
        store.orders.get(102L).courierId = 3;
        store.orders.get(102L).status = 2;
        // The server refuses the taken order, and the detail screen stays open.
        detail.findViewById(R.id.grab_order_image).performClick();
        waitToast("订单不存在或已经被抢单!");
        assertFalse(detail.isFinishing());

        // an account without the courier role is stopped before asking the server
        store.orders.get(102L).courierId = 0;
        store.orders.get(102L).status = 1;
        // Role 6 in the stored preferences stops the grab before any request; after a second,
        // order 102's status is still 1.
        SharedPreferencesUtils.setParam(detail, "role", 6);
        detail.findViewById(R.id.grab_order_image).performClick();
        waitToast("抱歉，您的账号暂无收发快递资格...");
        idleOneSecond();
        assertEquals(1, store.orders.get(102L).status);
    }
}

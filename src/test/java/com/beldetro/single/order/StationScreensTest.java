/*
 * Starts the storage, waiting-receive, manual-input, grab-list and mode-select screens directly,
 * rather than by navigation, and checks them against the stub store. Each test seeds or edits
 * store orders or settings, logs in where needed, drives the views, and then reads the store, the
 * started intents or the finished activity's result. idAt reads a GrabInfo id from a list's
 * adapter.
 */
package com.beldetro.single.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.net.entity.SettingInfo;
import com.beldetro.single.ui.activity.ManualInputActivity;
import com.beldetro.single.ui.activity.master.StorageActivity;
import com.beldetro.single.ui.activity.salesman.GrabOrderDetailActivity;
import com.beldetro.single.ui.activity.salesman.SalesmanGpsLocalActivity;
import com.beldetro.single.ui.activity.salesman.WaitingReceiveOrderActivity;
import com.beldetro.single.ui.fragment.salesman.GrabOrderListFragment;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.view.ModeSelectDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens nothing in this version starts, started directly. */
public class StationScreensTest extends AppTestBase {

    /**
     * The cast assumes the list's adapter holds GrabInfo items.
     */
    private static long idAt(ListView list, int row) {
        return ((GrabInfo) list.getAdapter().getItem(row)).getId();
    }

    @Test
    public void storagePagesStationOrdersAndStocksInScannedOnes() {
        // Thirteen orders, 200 to 212, for this courier with status 5; each id is one hour older
        // than the one before, so 200 is newest, and fees come from the store's own calculation.
        for (long id = 200; id < 213; id++) {
            Store.Order o = new Store.Order();
            o.id = id;
            o.orderNo = "KY" + id;
            o.status = 5;
            o.courierId = 1;
            o.weight = 1;
            o.createDate = System.currentTimeMillis() - id * 3600_000L;
            o.fromAddress = "浙江省杭州市&教工路" + id + "号";
            o.toAddress = "浙江省杭州市&湖墅南路";
            o.feeDetail = store.computeFees(o, 0);
            store.orders.put(id, o);
        }
        startLoggedIn(COURIER, COURIER_PWD);
        StorageActivity storage = launch(StorageActivity.class, null);
        ListView list = (ListView) storage.findViewById(R.id.station_order_listview);
        // The first page holds twelve rows.
        waitUntil("first page", () -> list.getCount() == 12);
        // Selecting the last row makes the upward pull load the next page, which adds two rows for
        // fourteen in all.
        list.setSelection(11);
        pull(storage.findViewById(R.id.storage_pulltoresfresh_layout), -400);
        waitUntil("second page", () -> list.getCount() == 14);

        Intent scan = new Intent("scan");
        // A plain intent is registered under request code 113 so receiveResult can match a result
        // to it; no scanner screen runs.
        storage.startActivityForResult(scan, 113);
        // The scanned order number travels in the scan_result extra.
        shadowOf(storage).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_result", "KY106"));
        waitToast("入库成功");
        // Order 106 now holds status 5 in the store.
        assertEquals(5, store.orders.get(106L).status);
        // The list then reloads from its first page: twelve rows with order 106 at the top.
        waitUntil("reloaded list", () -> list.getCount() == 12 && idAt(list, 0) == 106);
        // the same order scanned again is refused
        shadowOf(storage).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_result", "KY106"));
        // Scanning the same number a second time gets the failure toast.
        waitToast("入库失败，请重新扫码。");
    }

    @Test
    public void waitingReceiveShowsInsuranceFeeAndMapsRecipient() {
        // Built from the store's JSON through Gson, as the detail tests build their order.
        GrabInfo order = new Gson().fromJson(store.orderJson(store.orders.get(104L)).toString(), GrabInfo.class);
        WaitingReceiveOrderActivity waiting = launch(WaitingReceiveOrderActivity.class, new Intent().putExtra("order", order));
        EditText insured = (EditText) waiting.findViewById(R.id.insurance);
        insured.setText("300");
        // An insured value of 300 shows a fee of 3.0, and clearing the field clears the fee rather
        // than showing a number.
        assertEquals("3.0", text(waiting, R.id.insurance_fee));
        insured.setText("");
        assertEquals("", text(waiting, R.id.insurance_fee));
        waiting.findViewById(R.id.waiting_order_earth_btn).performClick();
        SalesmanGpsLocalActivity map = follow(nextStarted(waiting), SalesmanGpsLocalActivity.class);
        // The '&' in the stored address shows as a space.
        assertEquals("收货地址：浙江省杭州市 萧山区人民路8号", text(map, R.id.startaddress));
    }

    @Test
    public void manualInputReturnsNumberAndConfirmsShortOnes() {
        ManualInputActivity manual = launch(ManualInputActivity.class, null);
        EditText number = (EditText) manual.findViewById(R.id.manual_input_et);
        number.setText("单号KY104");
        manual.findViewById(R.id.end_confirm).performClick();
        waitToast("抱歉，您输入的号码含有中文字符，请重新输入！");
        // Three characters, under the five the dialog names, so a confirmation appears instead of
        // an immediate return.
        number.setText("KY1");
        manual.findViewById(R.id.end_confirm).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您输入的单号小于5位，请确认单号是否正确?",
                ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        confirm.findViewById(R.id.button_cancel).performClick();
        // Cancel leaves the screen open.
        assertFalse(manual.isFinishing());
        manual.findViewById(R.id.end_confirm).performClick();
        confirm.findViewById(R.id.button_accept).performClick();
        // After the second click, accepting finishes the screen with result code 1000 and the
        // number in the orderNo extra.
        assertTrue(manual.isFinishing());
        assertEquals(1000, shadowOf(manual).getResultCode());
        assertEquals("KY1", shadowOf(manual).getResultIntent().getStringExtra("orderNo"));

        manual = launch(ManualInputActivity.class, null);
        ((EditText) manual.findViewById(R.id.manual_input_et)).setText("KY10400");
        // Seven characters pass without a dialog and are returned directly.
        manual.findViewById(R.id.end_confirm).performClick();
        assertEquals("KY10400", shadowOf(manual).getResultIntent().getStringExtra("orderNo"));
        manual = launch(ManualInputActivity.class, null);
        manual.findViewById(R.id.manual_back).performClick();
        // The back button finishes with result code 1001.
        assertEquals(1001, shadowOf(manual).getResultCode());
    }

    @Test
    public void grabListAsksForTheStoredArea() {
        // Orders 101 and 102 are marked with another area than the one stored below, and the list
        // then shows only order 103.
        store.orders.get(101L).adcode = "330106";
        store.orders.get(102L).adcode = "330106";
        startLoggedIn(COURIER, COURIER_PWD);
        // The grab list's area is stored as an int under "adcode"; orders marked with a different
        // adcode are absent from the answer.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "adcode", 110105);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GrabOrderListFragment grab = new GrabOrderListFragment();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grab).commitNow();
        ListView list = (ListView) grab.getView().findViewById(R.id.listview_content_view);
        waitUntil("grab list", () -> list.getCount() > 0);
        assertEquals(1, list.getCount());
        assertEquals(103, idAt(list, 0));
        list.performItemClick(null, 0, 0);
        Intent detail = nextStarted(host);
        // Clicking the row starts GrabOrderDetailActivity with the order under the mGrabInfo
        // extra.
        assertEquals(GrabOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(103, ((GrabInfo) detail.getSerializableExtra("mGrabInfo")).getId());
    }

    @Test
    public void modeSelectKeepsOneModeAndSendsIt() {
        startLoggedIn(COURIER, COURIER_PWD);
        ModeSelectDialog dialog = new ModeSelectDialog(launch(FragmentActivity.class, null));
        SettingInfo setting = new SettingInfo();
        setting.setGrabMode(3);
        dialog.setSettingInfo(setting);
        dialog.show();
        CheckBox lightning = (CheckBox) dialog.findViewById(R.id.lightning_check);
        CheckBox normal = (CheckBox) dialog.findViewById(R.id.normal_check);
        // Mode 3 starts with both boxes checked.
        assertTrue(lightning.isChecked() && normal.isChecked());
        // Lightning is unchecked first, leaving normal as the only mode before it too is clicked.
        dialog.findViewById(R.id.lightning_layout).performClick();
        dialog.findViewById(R.id.normal_layout).performClick();
        // unchecking the last mode checks the other again
        assertTrue(lightning.isChecked());
        assertFalse(normal.isChecked());
        dialog.findViewById(R.id.sumbittv).performClick();
        assertFalse(dialog.isShowing());
        // With only lightning checked, the store receives grabMode 1 and isGrab 1; the save
        // arrives after the dialog has closed.
        waitUntil("setting saved", () -> store.users.get(1L).grabMode == 1);
        assertEquals(1, store.users.get(1L).isGrab);
    }
}

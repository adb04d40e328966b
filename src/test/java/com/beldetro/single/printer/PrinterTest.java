/*
 * Drives the Bluetooth printer search screen, reached through the home menu and settings, and
 * checks how BaseApplication's shared printer is opened, kept and closed. The first test pairs a
 * device before the screen opens. It follows one printer from the list tap through a disconnect
 * broadcast. The second test starts with Bluetooth off and checks that the screen switches it on
 * and lists a device found twice only once. It also checks that a new choice replaces a printer
 * that is already open. Broadcasts sent here are handled on the main looper, so the main looper is
 * idled after each send, before asserting.
 */
package com.beldetro.single.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseApplication;
import com.beldetro.single.printer.ui.ActivitySearchBT;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrinterTest extends AppTestBase {
    /**
     * The default adapter is Robolectric's shadowed adapter, so its bonded devices, enabled state
     * and discovery can be set and read without hardware.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Builds a shadow device with a name and address; the list row shows them joined by a newline,
     * e.g. "JLP351\n00:11:22:33:44:55".
     */
    private static BluetoothDevice device(String name, String address) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        return d;
    }

    /** Home screen, menu, settings, Bluetooth printer. */
    private ActivitySearchBT openSearch() {
        // Each hop reads the activity the previous one started, so the order matters: menu item 4
        // opens settings, and the print row opens the search screen.
        MainActivity main = startLoggedIn(COURIER, COURIER_PWD);
        menuItem(main, 4);
        SettingActivity settings = follow(shadowOf(main).getNextStartedActivity(), SettingActivity.class);
        settings.findViewById(R.id.print_layout).performClick();
        return follow(shadowOf(settings).getNextStartedActivity(), ActivitySearchBT.class);
    }

    @Test
    public void chosenPrinterIsKeptAndClosedWhenBluetoothDisconnects() {
        // Bonding is set before openSearch so that the device is already in the list read right
        // after the screen opens.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device("JLP351", "00:11:22:33:44:55"))));
        ActivitySearchBT search = openSearch();
        ListView list = search.findViewById(R.id.bt_device_list);
        assertEquals("JLP351\n00:11:22:33:44:55", list.getItemAtPosition(0));

        // Tapping row 0 opens a printer on that address and stores it in BaseApplication; the
        // screen then shows its success toast and finishes.
        clickItem(search, R.id.bt_device_list, 0);
        JQPrinter printer = BaseApplication.getIntance().getPrinter();
        assertTrue(printer.isOpen);
        waitToast("打印机连接成功");
        assertTrue(search.isFinishing());

        // The disconnect closes the stored printer without replacing it, hence assertSame on the
        // same instance with isOpen now false.
        search.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(printer, BaseApplication.getIntance().getPrinter());
        assertFalse(printer.isOpen);
        waitToast("蓝牙连接已断开");
    }

    @Test
    public void bluetoothIsSwitchedOnFoundDevicesListedOnceAndANewChoiceClosesTheOldPrinter() {
        // Bluetooth starts off, so the enabled and discovering states asserted next can only come
        // from the screen itself.
        shadowOf(adapter).setEnabled(false);
        ActivitySearchBT search = openSearch();
        assertTrue(adapter.isEnabled());
        assertTrue(adapter.isDiscovering());
        BluetoothDevice found = device("JLP351-B", "66:77:88:99:AA:BB");
        // The same device object is reported twice; a count of one proves the second report was
        // not added as a row.
        for (int i = 0; i < 2; i++) {
            search.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.findViewById(R.id.bt_device_list);
        assertEquals(1, list.getCount());

        // An open printer is installed before the tap, so the tap must close it, stop discovery
        // and put a new, open printer in its place.
        JQPrinter old = new JQPrinter(Printer_define.PRINTER_MODEL.JLP351);
        old.open("00:11:22:33:44:55");
        BaseApplication.getIntance().setPrinter(old);
        clickItem(search, R.id.bt_device_list, 0);
        assertFalse(old.isOpen);
        assertFalse(adapter.isDiscovering());
        assertNotSame(old, BaseApplication.getIntance().getPrinter());
        assertTrue(BaseApplication.getIntance().getPrinter().isOpen);
    }
}

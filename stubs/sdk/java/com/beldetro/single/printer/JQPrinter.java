// Stand-in for the JQ label printer SDK (a device): open marks the printer open on a valid
// Bluetooth address, close clears it; nothing is sent to a device.
package com.beldetro.single.printer;

import android.bluetooth.BluetoothAdapter;

public class JQPrinter {
    public boolean isOpen = false;

    public JQPrinter(Printer_define.PRINTER_MODEL model) {
    }

    public boolean open(String btAddress) {
        if (btAddress == null || !BluetoothAdapter.checkBluetoothAddress(btAddress)) {
            return false;
        }
        isOpen = true;
        return true;
    }

    public boolean close() {
        isOpen = false;
        return true;
    }
}

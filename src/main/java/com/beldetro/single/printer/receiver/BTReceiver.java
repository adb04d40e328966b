/*
 * On a Bluetooth ACL disconnect broadcast, closes this receiver's JLP351 printer if it is open,
 * stores that printer in the application object, and shows a toast saying the link dropped.
 */
package com.beldetro.single.printer.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.beldetro.single.base.BaseApplication;
import com.beldetro.single.printer.JQPrinter;
import com.beldetro.single.printer.Printer_define;

public class BTReceiver extends BroadcastReceiver{
    /**
     * Each receiver instance builds its own printer object, and that object is what gets handed to
     * the application on disconnect.
     */
    private JQPrinter printer = new JQPrinter(Printer_define.PRINTER_MODEL.JLP351);
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            if (printer != null){
                if (printer.isOpen){
                    printer.close();
                }
                BaseApplication.getIntance().setPrinter(printer);
            }
            Toast.makeText(context, "蓝牙连接已断开", 3).show();
        }
    }
}

/*
 * On a Bluetooth ACL disconnect broadcast, closes the application's printer if it is open, stores
 * it back in the application object, and shows a toast saying the link dropped.
 */
package com.beldetro.single.printer.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.beldetro.single.base.BaseApplication;
import com.beldetro.single.printer.JQPrinter;

public class BTReceiver extends BroadcastReceiver{
    /**
     * The application's printer, read when the link drops.
     */
    private JQPrinter printer;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            printer = BaseApplication.getIntance().getPrinter();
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

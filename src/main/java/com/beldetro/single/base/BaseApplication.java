/*
 * Application object that gives the whole process access to itself, to the printer that is
 * connected now and to the device's Bluetooth adapter.
 */
package com.beldetro.single.base;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.beldetro.single.printer.JQPrinter;

/**
 * 应用入口：保存应用实例和当前连接的蓝牙打印机。
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * Null until a printer is connected; ActivitySearchBT replaces it on each successful
     * connection.
     */
    private JQPrinter printer;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set when the process starts; getIntance returns null before this onCreate has run.
        instance = this;
    }

    public static BaseApplication getIntance() {
        return instance;
    }

    public JQPrinter getPrinter() {
        return printer;
    }

    public void setPrinter(JQPrinter printer) {
        this.printer = printer;
    }

    public BluetoothAdapter getBtAdapter() {
        // Fetched on each call; null on devices without Bluetooth.
        return BluetoothAdapter.getDefaultAdapter();
    }
}

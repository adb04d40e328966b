/*
 * Lists bonded devices first and then devices that discovery finds. addressList and the adapter
 * rows stay in the same order, so a tapped position maps to its address. A tap stops discovery,
 * closes any open printer held by BaseApplication and opens a new JLP351 JQPrinter at that
 * address. On success the printer is stored in BaseApplication and the screen closes.
 */
package com.beldetro.single.printer.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.base.BaseApplication;
import com.beldetro.single.printer.JQPrinter;
import com.beldetro.single.printer.Printer_define;
import com.beldetro.single.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙打印机：列出已配对和搜索到的蓝牙设备，连接选中的打印机并交给 BaseApplication 保存
 */
public class ActivitySearchBT extends BaseActivity {
    private BluetoothAdapter btAdapter;
    private ArrayAdapter<String> deviceAdapter;
    /**
     * Parallel to deviceAdapter: entry i is the address of row i. The list also serves as the
     * duplicate check.
     */
    private List<String> addressList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_bt);
        findViewById(R.id.search_bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.bt_device_list);
        // Each row shows the device name and its address on two lines.
        deviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(itemClickListener);

        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            ToastUtil.showToast(this, "本机不支持蓝牙");
            // finish plus return skips registering the receiver, and the null check on btAdapter
            // in onDestroy relies on this.
            finish();
            return;
        }
        if (!btAdapter.isEnabled()) {
            // enable works asynchronously, so the adapter may still be off when getBondedDevices
            // and startDiscovery run below.
            btAdapter.enable();
        }
        for (BluetoothDevice device : btAdapter.getBondedDevices()) {
            addDevice(device);
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Registered before startDiscovery so that no early ACTION_FOUND broadcast is missed.
        registerReceiver(foundReceiver, filter);
        btAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        // A bonded device that discovery finds again is not listed twice, because its address is
        // already in addressList.
        if (!addressList.contains(device.getAddress())) {
            addressList.add(device.getAddress());
            deviceAdapter.add(device.getName() + "\n" + device.getAddress());
        }
    }

    private BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                addDevice(device);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Discovery is stopped before connecting because a running discovery slows down
            // Bluetooth connections.
            btAdapter.cancelDiscovery();
            BaseApplication app = BaseApplication.getIntance();
            // 先关闭之前连接的打印机
            if (app.getPrinter() != null && app.getPrinter().isOpen) {
                app.getPrinter().close();
            }
            JQPrinter printer = new JQPrinter(Printer_define.PRINTER_MODEL.JLP351);
            // Connects to the address at the tapped position. On failure the old printer stays
            // closed but is still the one held by BaseApplication.
            if (printer.open(addressList.get(position))) {
                app.setPrinter(printer);
                ToastUtil.showToast(ActivitySearchBT.this, "打印机连接成功");
                // Closing the screen leads to onDestroy, which stops discovery and removes the
                // receiver.
                finish();
            } else {
                ToastUtil.showToast(ActivitySearchBT.this, "打印机连接失败");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (btAdapter != null) {
            btAdapter.cancelDiscovery();
            // Unregistered only when btAdapter is set, matching onCreate, which registers the
            // receiver only after its null check.
            unregisterReceiver(foundReceiver);
        }
    }
}

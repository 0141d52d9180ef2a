/*
 * Lets the user pick a Bluetooth device, opens a printer port to it on a worker thread, and
 * returns the outcome to the caller. The first list holds bonded devices and the second holds
 * unbonded devices found by discovery, filled by mReceiver from ACTION_FOUND broadcasts. Order
 * matters: initView runs before initData because getPairedData, called while building the first
 * adapter, is what sets mBtAdapter, and doDiscovery uses it. A tap runs PortOpen on a new thread
 * and passes its return code through a Message to handler, which finishes the activity with result
 * code 3.
 */
package com.qs10000.jls.yz.activities;

import HPRTAndroidSDKA300.HPRTPrinterHelper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AdviceListActivity extends BaseActivity {
    private ListView lvPairedDevices, lvNewDevices;
    private BluetoothAdapter mBtAdapter;
    /**
     * Comma-joined addresses already shown in the discovered list, used to drop repeat
     * ACTION_FOUND broadcasts; initData resets it to empty.
     */
    private String strAddressList = "";
    private ArrayAdapter<String> mPairedDevicesArrayAdapter = null;
    private ArrayAdapter<String> mNewDevicesArrayAdapter = null;
    /**
     * Written by the click listener and read later by the worker thread and by handler, so it
     * holds the most recently tapped address.
     */
    private String toothAddress = null;
    private Thread thread = null;
    private Message message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_list);
        initView();
        initData();
    }

    private void initData() {
        strAddressList = "";
        doDiscovery();
    }

    /**
     * Relies on mBtAdapter having been set by getPairedData. The loop evaluates startDiscovery
     * before checking i, so a device that always refuses gets six calls (i = 0..5), with a 100 ms
     * sleep on the calling thread after each of the first five failures.
     */
    private void doDiscovery() {
        if (mBtAdapter != null && mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        int i = 0;
        while (!mBtAdapter.startDiscovery() && i < 5) {
            Log.e("BlueTooth", "扫描尝试失败");
            i++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        lvPairedDevices = findViewById(R.id.rv1);
        lvNewDevices = findViewById(R.id.rv2);
        // getPairedData also assigns mBtAdapter here, as a side effect of building the adapter.
        mPairedDevicesArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getPairedData());
        mNewDevicesArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lvPairedDevices.setAdapter(mPairedDevicesArrayAdapter);
        lvNewDevices.setAdapter(mNewDevicesArrayAdapter);
        // Six actions are registered, but onReceive acts only on ACTION_FOUND,
        // ACTION_BOND_STATE_CHANGED and ACTION_DISCOVERY_FINISHED; the rest fall through all its
        // branches.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mReceiver, filter);
        lvPairedDevices.setOnItemClickListener(mDeviceClickListener);
        lvNewDevices.setOnItemClickListener(mDeviceClickListener);
    }
    /**
     * Each row is "name\naddress", so the address is always the last 17 characters of a device
     * row. With no bonded devices there is a single placeholder row; tapping it makes substring in
     * onItemClick throw, and the surrounding catch logs the exception.
     */
    private List<String> getPairedData() {
        List<String> data = new ArrayList<>();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                data.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            data.add("未配对设备");
        }
        Logger.i("data size：" + data.size());
        return data;
    }

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        // Discovery is cancelled before connecting so the scan stops competing with the port open.
        // A row ending in a MAC such as "AA:BB:CC:DD:EE:FF" (17 chars) passes the ":" check; any
        // other ending returns without connecting.
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            try {
                if (mBtAdapter.isDiscovering()) {
                    mBtAdapter.cancelDiscovery();
                }
                String info = ((TextView) v).getText().toString();
                toothAddress = info.substring(info.length() - 17);
                if (!toothAddress.contains(":")) {
                    return;
                }
                // PortOpen runs on a worker thread, and its int result is carried as Message.what
                // to handler, which is bound to the thread that created the activity.
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HPRTPrinterHelper hPRTPrinterHelper = new HPRTPrinterHelper(mContext, HPRTPrinterHelper.PRINT_NAME_A350);
                            int portOpen = hPRTPrinterHelper.PortOpen("Bluetooth," + toothAddress);
                            hPRTPrinterHelper.logcat("portOpen:" + portOpen);
                            message = new Message();
                            message.what = portOpen;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Always sets result code 3, whatever the port result; the caller reads the PortOpen code from
     * "is_connected" and the address from "BTAddress".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            intent.putExtra("is_connected", msg.what);
            intent.putExtra("BTAddress", toothAddress);
            setResult(3, intent);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // only unpaired imaging-class devices
                if (device.getBondState() != BluetoothDevice.BOND_NONE
                        || device.getBluetoothClass().getMajorDeviceClass() != BluetoothClass.Device.Major.IMAGING)
                    return;
                // skip devices already listed
                if (strAddressList.contains(device.getAddress()))
                    return;
                /*
                 * Estimated distance from RSSI: 10^((abs(rssi) - A) / (10 * n)),
                 * A : rssi at 1 metre (dBm), n : free space decay value
                 */
                float dis = (float) Math.pow(10, (Float.valueOf(Math.abs(Integer
                        .valueOf(String.valueOf(intent.getExtras().get(
                                BluetoothDevice.EXTRA_RSSI))))) - 59) / 20);
                // The address is recorded before the row is added. Note that the duplicate check
                // above is a substring match on this comma-joined list.
                strAddressList += device.getAddress() + ",";
                // Float.valueOf makes the subtraction and the division by 20 floating point. RSSI
                // -79 gives 10^((79-59)/20) = 10, shown as "10.00 m"; RSSI -65 gives 10^0.3 ≈
                // 1.995, shown as "2.00 m".
                DecimalFormat df = new DecimalFormat("0.00");
                mNewDevicesArrayAdapter.add(device.getName() + "  "
                        + df.format(dis) + " m" + "\n" + device.getAddress());
                Logger.i("new Adapter size：" + mNewDevicesArrayAdapter.getCount());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // State
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond-state changes are only logged; they never change the lists.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Log.d("BlueToothTestActivity", "取消配对");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.d("BlueToothTestActivity", "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d("BlueToothTestActivity", "完成配对");
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                mNewDevicesArrayAdapter.getCount();
            }
        }
    };
}

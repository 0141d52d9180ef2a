/*
 * Screen that lists Bluetooth printers handed in by the caller and lets the user pick one or scan
 * again. Tapping a row returns that PrintBean under "data" with result code 100 and finishes the
 * screen. A rescan clears list and refills it with bonded devices marked type 0, then registers
 * mReceiver and starts discovery. The receiver appends unbonded imaging-class devices as type 1.
 * When discovery finishes it hides the overlay, updates the count and refreshes the adapter.
 */
package com.qs10000.jls.yz.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.bean.PrintBean;
import com.qs10000.jls.yz.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙打印机列表
 */

public class AdviceList1Activity extends BaseActivity {

    private RecyclerView rv;
    private TextView tvPrintNum, tvSearch;

    private MyAdviceAdapter adviceAdapter;

    private RelativeLayout layoutShadow;

    /**
     * Backs the adapter and is filled by both getParedData and the receiver. initData replaces
     * this empty list with the caller's list, so clear() later empties that passed-in object.
     */
    private List<PrintBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_list1);
        initTitle("连接打印机");
        initData();
        initView();
    }

    private void initData() {
        // The caller must pass a Serializable list under "datas". Without it, list is null and the
        // size log below throws.
        list = (List<PrintBean>) getIntent().getSerializableExtra("datas");
        Logger.i("list size：" + list.size());
    }

    private void initView() {
        tvPrintNum = findViewById(R.id.activity_advice_tv_print_num);
        tvSearch = findViewById(R.id.activity_advice_tv_search);
        adviceAdapter = new MyAdviceAdapter();
        rv = findViewById(R.id.activity_advice_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adviceAdapter);
        layoutShadow = findViewById(R.id.activity_print_advice_top);
        //给tvSearch设置图片
        Drawable drawable = getResources().getDrawable(R.drawable.renovate);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvSearch.setCompoundDrawables(drawable, null, null, null);

        // Until a rescan finishes, this count reflects only the passed-in list.
        tvPrintNum.setText("找到" + list.size() + "个移动打印机");

        setOnclick(tvSearch);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.activity_advice_tv_search:
                searchAgain();
                break;
        }
    }

    private void searchAgain() {
        // The overlay stays visible until the receiver sees ACTION_DISCOVERY_FINISHED.
        layoutShadow.setVisibility(View.VISIBLE);
        list.clear();
        strAddressList = "";
        // 1 marks the receiver as registered, so onDestroy only unregisters after a rescan.
        receiverRegistered = 1;
        // Order matters here. getParedData sets mBtAdapter, which initParedData uses. The receiver
        // is also registered before discovery starts, so no ACTION_FOUND broadcast is missed.
        getParedData();
        getPrint();
        initParedData();
    }

    /**
     * Comma-joined addresses already listed during the current scan, which the receiver uses to
     * skip duplicates.
     */
    private String strAddressList = "";

    private void initParedData() {
        // A scan already in progress is cancelled so that discovery starts over.
        if (mBtAdapter != null && mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        int i = 0;
        // 开始扫描失败时最多重试5次
        while (!mBtAdapter.startDiscovery() && i < 5) {
            ToastUtils.showToast(AdviceList1Activity.this, "扫描蓝牙失败！请重试");
            i++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void getPrint() {
        IntentFilter filter = new IntentFilter();

        // Seven actions are registered, but onReceive acts only on ACTION_FOUND,
        // ACTION_BOND_STATE_CHANGED and ACTION_DISCOVERY_FINISHED. The other broadcasts arrive and
        // are ignored.
        filter.addAction(BluetoothDevice.ACTION_FOUND); //获得扫描到的蓝牙设备的广播消息
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED); //获得蓝牙设备配对状态改变的广播消息
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST); //一个远程蓝牙设备的配对请求
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED); //扫描的模式发生改变
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);        //本地蓝牙适配器状态改变
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);        //蓝牙适配器停止扫描
        filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);        //蓝牙改变了名字
        registerReceiver(mReceiver, filter);
    }

    private BluetoothAdapter mBtAdapter;

    private void getParedData() {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bonded devices are added first with type 0, so they lead the list ahead of anything
        // discovery finds. No device-class filter is applied to them.
        Set<BluetoothDevice> lstDevices = mBtAdapter.getBondedDevices();
        if (lstDevices.size() > 0) {
            // 遍历已配对设备
            for (BluetoothDevice device : lstDevices) {
                PrintBean bean = new PrintBean();
                bean.name = device.getName();
                bean.address = device.getAddress();
                bean.type = 0;
                list.add(bean);
            }
        }
        Logger.i("data size：" + list.size());
    }

    class MyAdviceAdapter extends RecyclerView.Adapter<MyAdviceAdapter.AdviceViewHolder> {

        @Override
        public AdviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_advice, parent, false);
            return new AdviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AdviceViewHolder holder, final int position) {
            holder.tvAdviceName.setText(list.get(position).name);
            holder.tvAdviceAddress.setText(list.get(position).address);
            // type 1 shows as unused and type 0 as used. Any other value keeps whatever status
            // text and background a recycled holder last had.
            if (list.get(position).type == 1) {
                holder.tvAdviceStatus.setText("未使用");
                holder.tvAdviceStatus.setBackgroundResource(R.drawable.bg_advice_not_connect);
            } else if (list.get(position).type == 0) {
                holder.tvAdviceStatus.setText("使用过");
                holder.tvAdviceStatus.setBackgroundResource(R.drawable.bg_advice_status_connected);
            }
            holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AdviceList1Activity.this, PrintSettingActivity.class);
                    // The cast requires PrintBean to implement Serializable.
                    intent.putExtra("data", (Serializable) list.get(position));
                    setResult(100, intent);
                    finish();

                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class AdviceViewHolder extends RecyclerView.ViewHolder {

            TextView tvAdviceName, tvAdviceAddress, tvAdviceStatus;
            RelativeLayout layoutRoot;

            public AdviceViewHolder(View itemView) {
                super(itemView);
                tvAdviceName = itemView.findViewById(R.id.layout_advice_name);
                tvAdviceAddress = itemView.findViewById(R.id.layout_advice_address);
                tvAdviceStatus = itemView.findViewById(R.id.layout_advice_status);
                layoutRoot = itemView.findViewById(R.id.layout_advice_root);
            }
        }

    }

    private int receiverRegistered = 0;
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Found devices are appended to list without notifying the adapter, so the new rows
            // appear only when discovery finishes.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only unbonded devices are taken, since getParedData already added the bonded
                // ones. The major class must also be IMAGING.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                        // The contains check on the comma-joined string is the duplicate test, so
                        // a device reported several times in one scan is listed once.
                        if (!strAddressList.contains(device.getAddress())) {
                            double tempdistance = Math.pow(
                                    10.0f,
                                    (float) ((Math.abs(Integer
                                            .valueOf(String.valueOf(intent.getExtras()
                                                    .get(BluetoothDevice.EXTRA_RSSI)))) - 59) / 20.0));
                            // strAddressList is cleared with the list on each rescan, so a printer
                            // found in an earlier scan is listed again.
                            strAddressList += device.getAddress() + ",";
                            PrintBean bean = new PrintBean();
                            bean.name = device.getName();
                            bean.address = device.getAddress();
                            bean.type = 1;
                            list.add(bean);
                        }
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
                    .equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.d("BlueToothTestActivity", "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d("BlueToothTestActivity", "完成配对");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.d("BlueToothTestActivity", "取消配对");
                    default:
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                // The end of discovery is the only point where the overlay is hidden and the count
                // and rows are refreshed.
                layoutShadow.setVisibility(View.GONE);
                Logger.i("扫描结束 data size:" + list.size());
                tvPrintNum.setText("找到" + list.size() + "个移动打印机");
                adviceAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when a rescan registered the receiver; the mark is then reset so a
        // repeat call skips it.
        if (receiverRegistered == 1 && mReceiver != null) {
            unregisterReceiver(mReceiver);
            receiverRegistered = 0;
        }
    }


}

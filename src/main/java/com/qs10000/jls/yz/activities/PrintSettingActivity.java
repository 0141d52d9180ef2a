/*
 * Finds and connects a Bluetooth label printer through the HPRT SDK helper, and runs a sample
 * print. On create it collects bonded devices into data, registers mReceiver and starts discovery;
 * the receiver adds newly found imaging-class devices and connects on its own when discovery ends
 * with exactly one candidate. The connect button waits three seconds, then calls abortPrint or
 * connectPrint. connectPrint obtains permissions and hands off to linePrint, which connects one
 * candidate directly or opens a list screen whose pick returns through onActivityResult. The text
 * of tvStatus doubles as the shared connection flag that onClick compares against.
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
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.bean.PrintBean;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.utils.CommonUtils;
import com.qs10000.jls.yz.utils.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrintSettingActivity extends BaseActivity {


    private TextView tvStatus;
    private TextView tvName;
    private TextView btnConnect;
    private TextView tvError;
    private TextView tvTestPrint;
    private RelativeLayout layoutTop;
    private TextView tvTip;
    private ProgressBar pb;
    private BluetoothAdapter mBtAdapter;
    /**
     * Comma-joined addresses of devices already added from discovery, checked with contains so a
     * device reported more than once per scan is added only once.
     */
    private String  strAddressList = "";
    /**
     * Candidate printers. Bonded devices are added with type 0 and discovered unbonded ones with
     * type 1; entries are appended and never removed here.
     */
    private List<PrintBean> data = new ArrayList<>();
    /**
     * Single helper instance that every port operation goes through: open, close, status and all
     * print commands.
     */
    private HPRTPrinterHelper HPRTPrinter = new HPRTPrinterHelper();
    /**
     * Last printer status read by initStatus; checkStatus treats only 0 as connected, and -1 is
     * the value before any read.
     */
    private int status = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_setting);
        initTitle("打印机设置");
        // initView must run first: getParedData sets mBtAdapter, which initData uses, and getPrint
        // registers the receiver before discovery starts so no found-device broadcast is lost.
        initView();
        initData();
    }

    private void initView() {
        tvStatus = findViewById(R.id.activity_print_setting_tv_status);
        tvName = findViewById(R.id.activity_print_setting_tv_name);
        btnConnect = findViewById(R.id.activity_print_setting_btn_connect);
        tvError = findViewById(R.id.activity_print_setting_tv_error);
        tvTip = findViewById(R.id.tip);
        // Coloured, underlined text for the help link that opens the problem page.
        SpannableStringBuilder builder = new SpanUtils()
                .append("打印机遇到问题？")
                .setForegroundColor(ContextCompat.getColor(this, R.color.text_9e4))
                .setUnderline()
                .create();
        tvTestPrint = findViewById(R.id.activity_print_tv_test_print);
        tvError.setText(builder);
        pb = findViewById(R.id.pb);
        layoutTop = findViewById(R.id.activity_print_layout_top);
        setOnclick(tvError, tvTestPrint, btnConnect);
        // Progress overlay stays up during the first scan; the discovery-finished branch or the
        // fifth failed start hides it.
        layoutTop.setVisibility(View.VISIBLE);
        getParedData();
        getPrint();
    }

    private void initData() {
        // Cancels any scan already running so startDiscovery begins a fresh one.
        if (mBtAdapter != null && mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        int i = 0;
        // Tries at most five starts, sleeping 100 ms on the UI thread after each failure. If the
        // first attempt succeeds, the body never runs. If every attempt fails, the fifth failure
        // sets i to 5, shows the disconnected state and hides the overlay, and then the condition
        // ends the loop.
        while (!mBtAdapter.startDiscovery() && i < 5) {
            ToastUtils.showToast(this, "扫描蓝牙失败！请检查蓝牙和打印机是否都已开启并重试");
            i ++;
            if(i == 5){
                btnConnect.setText("连接");
                tvStatus.setText("未连接");
                layoutTop.setVisibility(View.GONE);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the printer for its status and passes it to checkStatus; if getstatus throws, the
     * previous status value is shown instead.
     */
    private void initStatus() {
        try {
            Logger.i("打印机连接："+(HPRTPrinter == null));
            status  = HPRTPrinter.getstatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkStatus(status);

    }

    /**
     * Maps a status code to the labels: 0 means connected with a disconnect button, and any other
     * value, including -1, means disconnected with a connect button.
     */
    private void checkStatus(int status) {
        Logger.i("status:"+status);
        if(status == 0){
            tvStatus.setText("已连接");
            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.main_color));
            btnConnect.setText("断开");
        }else{
            tvStatus.setText("未连接");
            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.color_ff6253));
            btnConnect.setText("连接");
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.activity_print_tv_test_print://测试打印
                // A test print is only sent while the status label reads connected, as set by
                // connect, abortPrint or checkStatus.
                if(tvStatus.getText().toString().equals("已连接")){
                    testPrint();
                }else{
                    ToastUtils.showToast(this,"请先连接打印机");
                }
                break;

            case R.id.activity_print_setting_btn_connect:
                // Each branch matches one exact status text; any other label text makes the button
                // do nothing.
                if(tvStatus.getText().toString().equals("已连接")){
                    layoutTop.setVisibility(View.VISIBLE);
                    tvTip.setText("正在断开打印机...");
                    // The overlay message stays visible for 3000 ms before the port is closed; the
                    // Runnable runs on the thread that created this Handler, here the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            abortPrint();
                        }
                    }, 3000);
                }else if(tvStatus.getText().toString().equals("未连接")){
                    Logger.i("点击连接？？？");
                    layoutTop.setVisibility(View.VISIBLE);
                    tvTip.setText("正在连接打印机...");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectPrint();
                        }
                    }, 3000);
                }
                break;
            case R.id.activity_print_setting_tv_error://遇到问题
                Bundle bundle = new Bundle();
                // The help page URL is the agreement address with the query type=1 appended; the
                // other extras are flags passed on to the web view screen.
                bundle.putString("url", UrlConstant.AGREEMENT.concat("?type=1"));
                bundle.putBoolean("isEnsure", false);
                bundle.putBoolean("isXieyi", false);
                bundle.putString("title", "遇到问题");
                readyGo(WebViewActivity.class, bundle);
                break;

        }
    }

    /**
     * Hides the overlay, then closes the port. A true result from PortClose shows the disconnected
     * state and clears the device name, and false keeps the connected labels. An exception leaves
     * the labels unchanged.
     */
    private void abortPrint() {
        layoutTop.setVisibility(View.INVISIBLE);
        try {
            if (HPRTPrinter.PortClose()){//断开
                tvStatus.setText("未连接");
                tvName.setText("");
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.color_ff6253));
                btnConnect.setText("连接");
            }else{
                tvStatus.setText("已连接");
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.main_color));
                btnConnect.setText("断开");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connectPrint() {
        Logger.i("isPermissionBluetooth"+isPermissionBluetooth());
        try {
            //先断开
            if(HPRTPrinter!=null){
                // Closes any open port first so the later PortOpen starts from a closed state.
                HPRTPrinter.PortClose();
            }
            //再连接
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //有些权限需要动态获取。6.0
                if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED) {
                    Logger.i("aaa");
                    ActivityCompat.requestPermissions(this,
                            new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 100);
                } else {
                    // With the Bluetooth permissions already granted, goes straight to device
                    // selection; otherwise it asks for both through AndPermission, reports the
                    // result to permissionListener and shows a rationale dialog when needed.
                    if (isPermissionBluetooth()){
                        Logger.i("aad");
                        linePrint();
                    }else{
                        Logger.i("aac");
                        AndPermission.with(this)
                                .requestCode(REQUEST_CODE_PERMISSION_SINGLE)
                                .permission("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN")
                                .callback(permissionListener)
                                .rationale(new RationaleListener() {
                                    @Override
                                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                        // Show rationale.
                                        AndPermission.rationaleDialog(mContext, rationale).show();
                                    }
                                })
                                .start();
                    }

                }
            }else{
                Logger.i("aab");
                linePrint();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Chooses how to connect from the candidate count. One device connects immediately. Several
     * open the list screen for request 110. Zero repeats the whole start-up sequence: read bonded
     * devices, register the receiver and scan again.
     */
    private void linePrint() {
        layoutTop.setVisibility(View.GONE);
        if(data!=null){
            if(data.size() == 1){
                connect(data.get(0));
            }else if(data.size()>1){
                Bundle bundle = new Bundle();
                bundle.putSerializable("datas", (Serializable) data);
                readyGoForResult(AdviceList1Activity.class, 110 ,bundle);
                // Stops discovery broadcasts from reaching this screen while the list screen is
                // open.
                if (mReceiver != null) {
                    this.unregisterReceiver(mReceiver);
                }
            }else if(data.size()==0){
                // For example, with no bonded devices and nothing found yet, the overlay returns
                // and a new scan runs, and the discovery-finished branch decides again.
                layoutTop.setVisibility(View.VISIBLE);
                getParedData();
                getPrint();
                initData();
            }
        }else{
            Logger.e("没有请求到data 列表");
            ToastUtils.showToast(mContext, "未找到设备，请检查打印机是否开机");
        }
    }

    private void getPrint() {
        // 注册蓝牙消息接收器
        IntentFilter filter = new IntentFilter();

        // Of these actions, onReceive handles only device found, bond state changed and discovery
        // finished; the others reach it and are ignored.
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);
    }

    /**
     * Sets mBtAdapter and appends every bonded device as a type 0 candidate, with no check of the
     * device class.
     */
    private void getParedData() {
        // 获取已经配对的蓝牙设备
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        //配对的蓝牙设备
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                PrintBean bean = new PrintBean();
                bean.name = device.getName();
                bean.address = device.getAddress();
                bean.type = 0;
                data.add(bean);

            }
        }

    }

    /**
     * Receiver registered by getPrint that adds discovered printers to data and makes the
     * automatic single-device connect when a scan ends.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();

            if(BluetoothDevice.ACTION_FOUND.equals(action)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only unbonded devices are taken, because bonded ones were already added by
                // getParedData; this keeps them from appearing twice.
                if (device.getBondState() == BluetoothDevice.BOND_NONE){
                    //判断是否是打印机设备
                    if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                        boolean isExist = strAddressList.contains(device.getAddress());
                        if (!isExist){
                            // 根据信号强度估算距离
                            Object rssi = intent.getExtras().get(BluetoothDevice.EXTRA_RSSI);
                            float powValue = (float) ((Math.abs(Integer.valueOf(String.valueOf(rssi)).intValue()) - 59) / 20.0);
                            double distance = Math.pow(10.0D, powValue);
                            // The trailing comma separates addresses for the contains check above.
                            strAddressList += device.getAddress() + ",";
                            PrintBean bean = new PrintBean();
                            bean.name = device.getName();
                            bean.address = device.getAddress();
                            bean.type = 1;
                            data.add(bean);
                        }
                    }
                }
            }else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes are only logged; the UI state does not change.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Log.d("BlueToothTestActivity","取消配对");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.d("BlueToothTestActivity","正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d("BlueToothTestActivity","完成配对");
                        break;
                }
            }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // At the end of a scan the overlay is hidden. Exactly one candidate connects
                // automatically; zero or several show the disconnected state, so a later press of
                // connect goes through linePrint and, when there are several, its list screen.
                layoutTop.setVisibility(View.GONE);
                Logger.i("扫描结束 data size:"+data.size());
                if(data!=null){
                    if (data.size() == 1) {
                        connect(data.get(0));
                    } else{
                        tvStatus.setText("未连接");
                        tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff6253));
                        btnConnect.setText("连接");
                    }
                }
            }
        }
    };

    /**
     * Opens the port with the string "Bluetooth," followed by the address; a return of 0 means
     * success and shows the device name. Any other return value or an exception shows a toast and
     * the disconnected state.
     */
    private void connect(PrintBean bean) {
        try {
            new HPRTPrinterHelper(mContext, HPRTPrinterHelper.PRINT_NAME_A350 );

            int portOpen = HPRTPrinter.PortOpen("Bluetooth,"+bean.address);

            Logger.i("portOpen:"+portOpen);

            if(portOpen == 0){
                tvStatus.setText("已连接");
                tvName.setText(bean.name);
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                Logger.i("已连接打印机成功");
                btnConnect.setText("断开");
            }else {
                ToastUtils.showToast(mContext, "连接异常，请检查蓝牙和打印机是否开启并重试");
                tvStatus.setText("未连接");
                tvName.setText("");
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff6253));
                btnConnect.setText("连接");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(mContext, "连接异常，请检查蓝牙和打印机是否开启并重试");
            checkStatus(-1);
        }
    }
    /**
     * Fills placeholders in a template asset and sends it as text. It then draws two images at x
     * 10 and 280 with y 40, adds a QR code at 400,620, sets the paper type and finally calls
     * Print, which outputs the label. Any exception is only printed.
     */
    private void testPrint() {
        try {
            Map<String, String> vars = new HashMap<>();
            vars.put("[barcode]", "363604310467");
            vars.put("[distributing]", "上海 上海市 长宁区");
            vars.put("[receiver_name]", "王小明");
            vars.put("[receiver_phone]", "13800000000");
            vars.put("[receiver_address1]", "某某市某某区示例路100弄幸");
            vars.put("[receiver_address2]", "福小区1号101室");
            vars.put("[sender_name]", "李小红");
            vars.put("[sender_phone]", "13800000000");
            vars.put("[sender_address1]", "某某市某某区样例路200号（示例商务楼）");
            vars.put("[sender_address2]", "1号楼101室");
            vars.put("[sender_address3]", "示例园区2号楼101");
            vars.put("[order_id]", "123 456 789");
            vars.put("[order_id1]", "0123");
            // The print time placeholder gets the current time, formatted by CommonUtils.
            vars.put("[print_time]", CommonUtils.getStrTime(System.currentTimeMillis()));

            Iterator iter = vars.keySet().iterator();
            // The template is read fully into memory and decoded as UTF-8 before substitution.
            InputStream inputStream = getResources().getAssets().open("CUSTOM_STYLE1.txt");
            String printText = new String(InputStreamToByte(inputStream), "utf-8");
            inputStream.close();
            // String.replace substitutes every occurrence of each key. The square brackets keep
            // keys such as [order_id] and [order_id1] from matching inside each other, so the
            // HashMap's iteration order does not change the result.
            while (iter.hasNext()) {
                String key = (String) iter.next();
                printText = printText.replace(key, vars.get(key));
            }
            int status = HPRTPrinter.printText(printText);
            InputStream logoStream= getResources().getAssets().open("printlogo.jpg");
            Bitmap logoBitmap = BitmapFactory.decodeStream(logoStream);
            logoStream.close();
            InputStream telStream = getResources().getAssets().open("printtel.jpg");
            Bitmap telBitmap = BitmapFactory.decodeStream(telStream);
            telStream.close();
            status = HPRTPrinter.Expanded("10", "40", logoBitmap, 0);
            status = HPRTPrinter.Expanded("280", "40", telBitmap, 0);
            status = HPRTPrinter.PrintQR(HPRTPrinter.VBARCODE, "400", "620", "1", "6", "18800000000");
            status = HPRTPrinter.papertype_CPCL(0);
            status = HPRTPrinter.Print();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream one byte at a time until read returns -1 and returns all bytes; an empty
     * stream gives an empty array, and the caller closes the input.
     */
    private byte[]  InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestreams = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestreams.write(ch);
        }
        byte bytes[] = bytestreams.toByteArray();
        bytestreams.close();
        return bytes;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver may already have been unregistered by linePrint. Unregistering again throws
        // IllegalArgumentException, which this catch absorbs.
        try {
            if (mReceiver != null) {
                this.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // connectPrint asks for the location under 100: once allowed it goes on, a refusal takes
        // the progress overlay away.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                connectPrint();
            } else {
                layoutTop.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, is checked: code 100 is read as carrying the
        // chosen PrintBean in the "data" extra, and a null bean is ignored. The parameter data
        // hides the field of the same name.
        if(resultCode ==100 ){
            PrintBean printBean = (PrintBean) data.getSerializableExtra("data");
            if(printBean!=null){
                connect(printBean);
            }
        }
    }
}

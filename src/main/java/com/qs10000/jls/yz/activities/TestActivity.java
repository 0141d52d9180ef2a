/*
 * A test screen that drives a Bluetooth printer through the static methods of HPRTPrinterHelper,
 * with onClick routing each tapped view to one action. Scanning closes any open port and then
 * opens AdviceListActivity for a result, and onActivityResult reports the connection outcome on
 * the scan label. Each print action builds a page from area, encoding, text, image or QR commands
 * and ends with Print, so it relies on a port opened by that connect step. The status field holds
 * the last value read from the printer, and checkStatus renders it.
 */
package com.qs10000.jls.yz.activities;

import HPRTAndroidSDKA300.HPRTPrinterHelper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.utils.CommonUtils;
import com.qs10000.jls.yz.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

public class TestActivity extends BaseActivity {
    private TextView tvScan; //扫描打印机
    private TextView tvPrinterStatus; //打印机状态
    private TextView tvPrintText; // 打印文字
    private TextView tvPrintImg; //打印图片
    private TextView tvPrintQRCode; //打印二维码
    private TextView tvPrintBarCode; //打印条形码 todo
    private TextView tvClosePrint; //断开连接
    private Button btnPrint;
    private String ConnectType = ""; //Bluetooth
    /**
     * This instance is only used in the null check before PortClose; every printer call in this
     * class goes through static HPRTPrinterHelper methods.
     */
    private HPRTPrinterHelper HPRTPrinter = new HPRTPrinterHelper();
    /**
     * Starts at 0 and keeps its last value between clicks, so checkStatus shows whatever was last
     * stored here.
     */
    private int status; //打印机状态
    private Bitmap bitmap = null; //待打印图片
    /**
     * Decoded once in onCreate and sent by printImg; printStyle uses its own local bitmaps
     * instead.
     */
    private Bitmap bmp = null;
    private Bitmap bmpLogo = null;
    private Bitmap bmpPhone = null;
    private String appName = "\u63a5 \u529b \u9001";
    private String appNameEnglish = "Express";
    private String appPhone = "400 000 000";
    private String appNet = "www.courier-app.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Decoding the bitmaps here means later print clicks reuse them rather than decoding a
        // resource on every tap.
        bmp = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.yzlogo);
        bmpLogo = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.printlogo);
        bmpPhone = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.printphone);
        initView();
    }

    private void initView() {
        tvScan = findViewById(R.id.tvScan);
        tvPrinterStatus = findViewById(R.id.tvStatus);
        tvPrintText = findViewById(R.id.tvprintText);
        tvPrintImg = findViewById(R.id.tvPrintImg);
        tvPrintQRCode = findViewById(R.id.tvPrintQR);
        tvPrintBarCode = findViewById(R.id.tvPrintBarCode);
        tvClosePrint = findViewById(R.id.tvClosePrint);
        btnPrint = findViewById(R.id.tvBtnPrint);
        // Every clickable view goes to BaseActivity.setOnclick; onClick below switches on the same
        // view ids.
        setOnclick(tvScan, tvPrinterStatus, tvPrintText, tvPrintImg, tvPrintQRCode, tvPrintBarCode, tvClosePrint, btnPrint);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, before this switch dispatches on the view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvScan: //扫描打印机
                try {
                    //断开连接
                    if (HPRTPrinter != null) {
                        // Closes the port before the device list opens, so a new connection starts
                        // from a closed port; PortClose is static and does not depend on the
                        // instance being non-null.
                        HPRTPrinterHelper.PortClose();
                    }
                    //M+之后扫描蓝牙设备需要定位权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // When the permission is missing, this call only requests it with code 100
                        // and does not open the device list.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            //申请定位权限
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                        } else {
                            ConnectType = "Bluetooth";
                            // Request code 3; onActivityResult matches on result code 3 and then
                            // reads the is_connected extra.
                            startActivityForResult(new Intent(mContext, AdviceListActivity.class), 3);
                        }
                    } else {
                        ConnectType = "Bluetooth";
                        //M以前版本不需要考虑权限问题
                        startActivityForResult(new Intent(mContext, AdviceListActivity.class), 3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvStatus: //状态查询
                try {
                    // If getstatus throws, status keeps its previous value, and checkStatus below
                    // still runs with it.
                    status = HPRTPrinterHelper.getstatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                checkStatus(status);
                break;
            case R.id.tvprintText: //打印文字
                printText();
                break;
            case R.id.tvPrintImg: //打印图片
                printImg();
                break;
            case R.id.tvPrintQR: //打印二维码
                printQRCode();
                break;
            case R.id.tvClosePrint://关闭连接
                closePrint();
                break;
            case R.id.tvPrintBarCode: //打印条形码  todo
                break;
            case R.id.tvBtnPrint://打印包装美化样式
                printStyle();
                break;
            default:
                break;
        }
    }

    /**
     * Fills a text template from assets and prints it with two images and a QR code; the template
     * text is sent first, the images and QR are added after it, and Form and Print come last.
     */
    private void printStyle() {
        try {
            // Each key is swapped into the template by literal text match, so a key missing from
            // the template changes nothing, and HashMap iteration gives no fixed replacement
            // order.
            HashMap<String, String> map = new HashMap<String, String>();
            //配送员抢派件key !=>添加的模板存在对应的key
            map.put("[barcode]", "363604310467");
            map.put("[distributing]", "\u4e0a\u6d77 \u4e0a\u6d77\u5e02 \u957f\u5b81\u533a");

            //订单内容打印key
            map.put("[receiver_name]", "\u7533\u5927\u901a");
            map.put("[receiver_phone]", "13800000000");
            map.put("[receiver_address1]", "\u4e0a\u6d77\u5e02\u5b9d\u5c71\u533a\u793a\u4f8b\u8def100\u5f04\u793a");
            map.put("[receiver_address2]", "\u4f8b\u5c0f\u533a1\u53f7101\u5ba4");

            map.put("[sender_name]", "\u5feb\u5c0f\u5b9d");
            map.put("[sender_phone]", "13800000000");
            map.put("[sender_address1]", "\u4e0a\u6d77\u5e02\u957f\u5b81\u533a\u6837\u4f8b\u8def200\u53f7\uff08\u793a\u4f8b\u5546\u52a1\u697c\uff09");
            map.put("[sender_address2]", "1\u53f7\u697c101\u5ba4");
            map.put("[sender_address3]", "\u793a\u4f8b\u56ed\u533a2\u53f7\u697c101");

            map.put("[order_id]", "123 456 789");
            map.put("[order_id1]", "0123");

            // The print time is formatted by CommonUtils.getStrTime from the current epoch
            // milliseconds.
            map.put("[print_time]", CommonUtils.getStrTime(System.currentTimeMillis()));
            Iterator iter = map.keySet().iterator();

            InputStream inputStream = getResources().getAssets().open("CUSTOM_STYLE1.txt");
            byte[] buff = InputStreamToByte(inputStream);
            inputStream.close();
            // The bytes are decoded as UTF-8, and String.replace then swaps every occurrence of
            // each key, not just the first.
            String templete = new String(buff, "utf-8");
            while (iter.hasNext()) {
                String key = (String) iter.next();
                templete = templete.replace(key, map.get(key));
            }
            HPRTPrinterHelper.printText(templete);

            // This local bmp shadows the field and is decoded from an asset file, not from the
            // drawable loaded in onCreate.
            Bitmap bmp = BitmapFactory.decodeStream(getResources().getAssets().open("printlogo.jpg"));
            Bitmap bmpphone = BitmapFactory.decodeStream(getResources().getAssets().open("printtel.jpg"));

            // Coordinates are passed as strings; this call passes 0 as the last argument, while
            // printImg passes 1.
            HPRTPrinterHelper.Expanded("10", "40", bmp, 0);
            HPRTPrinterHelper.Expanded("280", "40", bmpphone, 0);
            HPRTPrinterHelper.PrintQR(HPRTPrinterHelper.VBARCODE, "420", "610", "1", "6", "\u5f20\u4e09\u662f\u50bb\u5b50\u5417");
            // Paper type 1 is set here, while printImg sets 0.
            HPRTPrinterHelper.papertype_CPCL(1);
            HPRTPrinterHelper.Form();
            HPRTPrinterHelper.Print();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream one byte at a time until read returns -1, so the whole asset is held in
     * memory; an empty stream yields a zero-length array.
     */
    private byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestream.write(ch);
        }
        byte bytes[] = bytestream.toByteArray();
        bytestream.close();
        return bytes;
    }

    /**
     * isClose stays false when PortClose throws, so an exception shows the same toast as a false
     * return.
     */
    private void closePrint() {
        boolean isClose = false;
        try {
            isClose = HPRTPrinterHelper.PortClose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isClose) {
            ToastUtils.showToast(mContext, "\u65ad\u5f00\u8fde\u63a5");
        } else {
            ToastUtils.showToast(mContext, "\u65ad\u5f00\u8fde\u63a5\u5931\u8d25\uff01");
        }
    }

    /**
     * Sets the print area, selects paper type 0, places bmp at 10,10 and logs the value Expanded
     * returns, then sends Print without calling Form.
     */
    private void printImg() {
        try {
            //打印图片
            HPRTPrinterHelper.printAreaSize("0", "200", "200", "300", "1");
            HPRTPrinterHelper.papertype_CPCL(0);
            Logger.i("\u6253\u5370\u56fe\u7247: " + HPRTPrinterHelper.Expanded("10", "10", bmp, 1));
            HPRTPrinterHelper.Print();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printQRCode() {
        try {
            HPRTPrinterHelper.printAreaSize("0", "200", "200", "300", "1");
            // GB18030 is selected before Text, so the Chinese string that follows is sent in that
            // encoding.
            HPRTPrinterHelper.Encoding("GB18030");
            HPRTPrinterHelper.Text(HPRTPrinterHelper.TEXT, "7", "0", "10", "10", "\u82b1\u5f00\u5f7c\u5cb8\u5929");
            // Feeds 20 after the text; the QR code is then placed at 100,100, and Form is sent
            // before Print.
            HPRTPrinterHelper.Postfeed("20");
            HPRTPrinterHelper.PrintQR(HPRTPrinterHelper.BARCODE, "100", "100", "2", "6", "\u5f20\u50bb\u5b50");
            HPRTPrinterHelper.Form();
            HPRTPrinterHelper.Print();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printText() {
        try {
            // Uses the same area call as the image and QR actions, but with 100 instead of 300 as
            // the fourth argument.
            HPRTPrinterHelper.printAreaSize("0", "200", "200", "100", "1");
            HPRTPrinterHelper.Encoding("GB18030");
            HPRTPrinterHelper.Text(HPRTPrinterHelper.TEXT, "7", "0", "10", "10", "\u82b1\u5f00\u5f7c\u5cb8\u5929");
            HPRTPrinterHelper.Form();
            HPRTPrinterHelper.Print();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //处理打印机状态提示
    private void checkStatus(int status) {
        Logger.i("printer status\uff1a" + status);
        switch (status) {
            case 0:
                tvPrinterStatus.setText("\u6253\u5370\u673a\u72b6\u6001 --> \u6253\u5370\u673a\u5c31\u7eea");
                break;
            case 1:
                tvPrinterStatus.setText("\u6253\u5370\u673a\u72b6\u6001 --> \u6253\u5370\u673a\u6253\u5370\u4e2d");
                break;
            case 2:
                tvPrinterStatus.setText("\u6253\u5370\u673a\u72b6\u6001 --> \u6253\u5370\u673a\u7f3a\u7eb8");
                break;
            case 6:
                tvPrinterStatus.setText("\u6253\u5370\u673a\u72b6\u6001 --> \u6253\u5370\u673a\u5f00\u76d6");
                break;
            default:
                tvPrinterStatus.setText("\u6253\u5370\u673a\u72b6\u6001 --> \u6253\u5370\u673a\u51fa\u9519 status:" + status);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on the result code, not the request code, and reads is_connected from the
        // returned extras; 0 takes the first branch, and any other value is appended to both the
        // label and the log.
        if (resultCode == 3) {
            int isConnected = data.getExtras().getInt("is_connected");
            if (isConnected == 0) {
                tvScan.setText(" \u626b\u63cf\u6253\u5370\u673a  -->  \u8fde\u63a5\u6210\u529f");
                Logger.i("\u8fde\u63a5\u6210\u529f");
            } else {
                tvScan.setText("\u626b\u63cf\u6253\u5370\u673a -->  \u8fde\u63a5\u5931\u8d25\uff1a" + isConnected);
                Logger.i("\u8fde\u63a5\u5931\u8d25\uff1a" + isConnected);
            }
        }
    }
}

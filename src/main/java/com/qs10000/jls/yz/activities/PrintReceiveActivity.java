/*
 * Prints a pickup label for one sub-order, then reports the pickup to the server. On creation it
 * reads the sub-order and main-order ids from the intent. It then requests the sender details for
 * the sub-order and shows the main-order id as text and as a QR image. Tapping confirm checks the
 * Bluetooth permission and fills a text template from the assets with the fetched sender fields.
 * It sends that template, two images and a QR code to the printer. The pickup is posted only when
 * printing returns 7, after which the screen closes.
 */
package com.qs10000.jls.yz.activities;

import HPRTAndroidSDKA300.HPRTPrinterHelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.BaseApplication;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.bean.OrderSheetBean;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.CommonUtils;
import com.qs10000.jls.yz.utils.DensityUtil;
import com.qs10000.jls.yz.utils.PopupWindowUtils;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.ToastUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 打印揽件
 */

public class PrintReceiveActivity extends BaseActivity {
    private TextView tvOk, tvfail;//确认打印,确认失败
    private PopupWindow popupWindow;
    private TextView tvCode;//包裹码
    private ImageView ivCode;//包裹码图片
    /**
     * QR image of the main-order id, built once in initView and shown only when that id is not
     * null.
     */
    private Bitmap bitmapOrderId;
    private String sonOrderID;//子订单号
    private String mainOrderId;//主订单号
    /**
     * These sender fields, and billNumber below, stay null until the order sheet request succeeds
     * with status 1; print reads them.
     */
    private String printName, printPhone;//寄件人和手机号
    private String printAdd, printAdds;//寄件人地址
    private String billNumber;//运单编号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_receive);
        initTitle("打印揽件", "打印机设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(PrintSettingActivity.class);
            }
        });
        // Both ids must be read before initData and initView, which use them for the request and
        // the QR code.
        sonOrderID = getIntent().getStringExtra("sonorderId");
        mainOrderId = getIntent().getStringExtra("mainorderId");
        initData();
        initView();


    }

    /*
   收件单(寄件人，地址)
    */
    private void initData() {
        //收件单(寄件人，地址)
        OkGo.<OrderSheetBean>post(UrlConstant.ORDER_SHEET).params(params).params("sonOrderId", RSAUtils.encryptData(sonOrderID)).execute(new JsonCallBack<OrderSheetBean>(OrderSheetBean.class) {
            @Override
            public void onSuccess(Response<OrderSheetBean> response) {
                // data is read before status is checked; the fields are copied only when status is
                // 1, otherwise they keep their earlier values.
                OrderSheetBean orderSheetBean = response.body();
                OrderSheetBean orderData = orderSheetBean.data;
                if (orderSheetBean.status == 1) {
                    printName = orderData.name;
                    printPhone = orderData.phone;
                    printAdd = orderData.add;
                    printAdds = orderData.adds;
                    billNumber = orderData.orderId;
                }
            }

            @Override
            public void onError(Response<OrderSheetBean> response) {
                super.onError(response);
                // Network failures only show a toast; the sender fields stay unset, so a later
                // print attempt fails inside print and returns -1.
                NetExceptionToast.netExceptionToast(response.getException(), mContext);
            }
        });

    }

    private void showPop() {
        PopupWindowUtils popupWindowUtils = new PopupWindowUtils();
        // The popup is anchored to the confirm button; the left button only dismisses it, the
        // right one opens printer settings and then dismisses it.
        popupWindowUtils.createType2(tvOk, "未连接打印机", null, "取消", "去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowUtils.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(PrintSettingActivity.class);
                popupWindowUtils.dismiss();
            }
        });

    }

    private void initView() {
        tvOk = findViewById(R.id.activity_print_receive_tv_print_confirm);
        tvfail = findViewById(R.id.activity_print_receive_tv_print_fail);
        tvCode = findViewById(R.id.activity_print_receive_tv_package_num);
        ivCode = findViewById(R.id.activity_print_receive_iv_good);
        tvCode.setText("包裹码:" + mainOrderId);
        // 180 dp converted to pixels, so the square QR keeps the same physical size across screen
        // densities.
        int qrcodeSize = DensityUtil.dip2px(this, 180);
        bitmapOrderId = CodeUtils.createImage(mainOrderId, qrcodeSize, qrcodeSize, null);
        if (mainOrderId != null) {
            ivCode.setImageBitmap(bitmapOrderId);
        }
        setOnclick(tvfail, tvOk);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.activity_print_receive_tv_print_confirm:
                // Printing is tried only when isPermissionBluetooth returns true; otherwise the
                // user is offered printer settings.
                if (isPermissionBluetooth()) {
                    receivePack(0);
                } else {
                    showPop();
                }

                break;
            case R.id.activity_print_receive_tv_print_fail:
                receivePack(1);
                break;
        }

    }

    /*
取件单(确认取件)
 */
    private void receivePack(final int type) {
        if (type == 0) {
            int code = print();
            // Only a result of 7 from print leads to the pickup request; any other value,
            // including -1 after an exception inside print, is logged and the printer popup is
            // shown.
            if (code == 7) {
                // The sub-order id is sent encrypted while the main-order id is sent as is,
                // together with the type and the shared params.
                OkGo.<BaseBean>post(UrlConstant.RECERVE).params(params).params("sonOrderId", RSAUtils.encryptData(sonOrderID)).params("mainOrderId", mainOrderId).params("type", type).execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        Logger.i("确认取包裹:" + response.body().toString());
                        // On success the temporary activities are removed before this one
                        // finishes.
                        BaseApplication.instance.removeTempActivity();
                        ToastUtils.showToast(mContext, "取件成功");
                        finish();
                    }
                });
            } else {
                Logger.i("code:" + code);
                showPop();
            }
        }
    }

    private int print() {
        // Stays -1 if anything in the try block throws, since the catch only logs the stack trace.
        int printResult = -1;
        Logger.i("print info:" + printName + "," + printPhone + "," + billNumber);
        try {
            HashMap<String, String> mapArgs = new HashMap<String, String>();
            mapArgs.put("[barcode]", billNumber);
            mapArgs.put("[distributing]", "上海 上海市 长宁区");
            mapArgs.put("[receiver_name]", "张三");
            mapArgs.put("[receiver_phone]", "13800000000");
            mapArgs.put("[receiver_address1]", "示例市示例区示例路1号");
            mapArgs.put("[receiver_address2]", "示例小区1号101室");
            mapArgs.put("[sender_name]", printName);
            mapArgs.put("[sender_phone]", printPhone);
            mapArgs.put("[sender_address1]", printAdd);
            mapArgs.put("[sender_address2]", printAdds);
            mapArgs.put("[sender_address3]", "");
            // Splits the bill number into all but its last four characters and those four, e.g.
            // 1234567890 gives 123456 and 7890; a null number or one shorter than four characters
            // throws here and print returns -1.
            mapArgs.put("[order_id]", billNumber.substring(0, billNumber.length() - 4));
            mapArgs.put("[order_id1]", billNumber.substring(billNumber.length() - 4));
            mapArgs.put("[print_time]", CommonUtils.getStrTime(System.currentTimeMillis()));
            Iterator<String> it = mapArgs.keySet().iterator();

            InputStream inputStream = getResources().getAssets().open("CUSTOM_STYLE1.txt");
            byte[] bytes = InputStreamToByte(inputStream);
            inputStream.close();
            // The template bytes are decoded as UTF-8 before placeholder replacement.
            String data = new String(bytes, "utf-8");

            // Each key such as [barcode] is replaced everywhere in the template by its map value;
            // HashMap gives no fixed order for these replacements.
            while (it.hasNext()) {
                String key = it.next();
                data = data.replace(key, mapArgs.get(key));
            }
            HPRTPrinterHelper.printText(data);
            Bitmap logoBitmap = BitmapFactory.decodeStream(getResources().getAssets().open("printlogo.jpg"));
            Bitmap telBitmap = BitmapFactory.decodeStream(getResources().getAssets().open("printtel.jpg"));
            // The logo and phone images are placed at fixed x,y positions on the label, then a QR
            // of the main-order id is added before the paper type is set and the job is sent.
            HPRTPrinterHelper.Expanded("10", "40", logoBitmap, 0);
            HPRTPrinterHelper.Expanded("280", "40", telBitmap, 0);
            HPRTPrinterHelper.PrintQR(HPRTPrinterHelper.VBARCODE, "410", "600", "1", "6", mainOrderId);
            HPRTPrinterHelper.papertype_CPCL(0);
            //打印
            printResult = HPRTPrinterHelper.Print();
            Logger.i("打印状态:" + printResult);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return printResult;
    }

    private byte[] InputStreamToByte(InputStream is) throws IOException {

        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();

        int ch;

        // Reads one byte at a time until read returns -1 at end of stream; the caller closes the
        // input stream.
        while ((ch = is.read()) != -1) {

            bytestream.write(ch);

        }

        byte bytes[] = bytestream.toByteArray();

        bytestream.close();

        return bytes;
    }
}

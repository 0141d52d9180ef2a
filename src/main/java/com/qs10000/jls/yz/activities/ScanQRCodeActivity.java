/*
 * Scans a QR code through an embedded capture fragment and acts on it in one of two modes chosen
 * by the "type" extra. In "list" mode the code is split on "&" into delivery fields, which are
 * handed to QRResultListActivity. In any other mode the whole code becomes the main order id and
 * is posted with the encrypted son order id to the receiving endpoint. The activity opens
 * PakageDetailActivity only when the reply's status is 1. A manual-entry panel can replace the
 * scanner, and the typed text is accepted only if it matches the parcel's code. Scan
 * callbacks, button clicks and network callbacks all share the order and delivery fields held on
 * the activity.
 */
package com.qs10000.jls.yz.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.bean.OrderQRBean;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.fragments.CustomCaptureFragment;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.ToastUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

/**
 * 功能描述: 扫描QR二维码
 **/

public class ScanQRCodeActivity extends BaseActivity {

    /**
     * Created and attached in initView. Its handler receives the restart_preview message used to
     * resume scanning after a failure.
     */
    public CustomCaptureFragment captureFragment;
    public TextView tv_light;
    public TextView tv_input;
    public RelativeLayout rl_input;
    public EditText et_manual_input;
    public TextView tv_print;

    /**
     * Mirrors the flashlight state so that each tap on tv_light flips both the torch and the icon.
     */
    private boolean isLight = false;

    /**
     * Taken from the launching intent. It is sent RSA-encrypted in the receiving request and
     * passed on unchanged to the detail screen.
     */
    private String sonOrderId = "";
    /**
     * The row's parcel code from the "mainorderId" extra (list mode gets none and keeps ""), and
     * then the code of each non-list scan. The manual "ensure" check compares the typed text
     * against this value.
     */
    private String mainOrderId = "";

    private boolean isGoods = false;
    private boolean isOrder = false;
    /**
     * Window focus can be gained many times, for example after dialogs or on return from the
     * background, so this flag limits the fragment text setup to the first gain.
     */
    private boolean isOnce = true;
    /**
     * Must be present in the intent, because initView, the scan callback and doReceiving call
     * type.equals on it directly. "list" selects the delivery-list mode, and any other value
     * selects order receiving.
     */
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code);
        //获取sonorderId
        sonOrderId = getIntent().getStringExtra("sonorderId");
        type = getIntent().getStringExtra("type");
        if (getIntent().getStringExtra("mainorderId") != null) {
            mainOrderId = getIntent().getStringExtra("mainorderId");
        }
        Logger.i("type:" + type);
        initView();
        //动态获取权限
        getPermission();
    }


    private void initView() {
        //实例化扫描二维码控件
        captureFragment = new CustomCaptureFragment();
        CodeUtils.setFragmentArgs(captureFragment, R.layout.custom_camera);
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

        ImageButton back = findViewById(R.id.ib_scan_code_back);
        tv_light = findViewById(R.id.tv_scan_code_light);
        tv_input = findViewById(R.id.tv_scan_code_input);
        rl_input = findViewById(R.id.rl_manual_input);
        et_manual_input = findViewById(R.id.et_manual_input);
        tv_print = findViewById(R.id.tv_scan_code_print);
        // In list mode the print button stays hidden from the start, and setIsManual(false) never
        // shows it again for that mode.
        if (type.equals("list")) {
            tv_print.setVisibility(View.GONE);
        }
        TextView tv_swipe = findViewById(R.id.tv_scan_code_swipe);
        TextView tv_ensure = findViewById(R.id.tv_scan_code_ensure);
        setOnclick(back, tv_light, tv_input, tv_ensure, tv_swipe, tv_print);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Fragment text 0 is used for list mode and 1 for every other mode. The text is set
            // here rather than in initView, and only once.
            if (isOnce) {
                isOnce = false;
                if (type.equals("list")) {
                    captureFragment.setText(0);
                } else {
                    captureFragment.setText(1);
                }
            }

        }
    }

    //********************************************扫描二维码*********************************************

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Logger.i(result);
            if (!(TextUtils.isEmpty(result))) {
                // For example, "D1&116.3&39.9&2020" gives deliverId "D1", deliverLng "116.3",
                // deliverLat "39.9" and deliverDate "2020". Fields past the fourth are ignored.
                String[] item = result.split("&");

                if (type.equals("list")) {
                    // 格式不完整时保持字段为空，由doReceiving提示格式错误
                    if (item.length >= 4) {
                        deliverId = item[0];
                        deliverLng = item[1];
                        deliverLat = item[2];
                        deliverDate = item[3];
                    }
                    Logger.i("item:");
                } else {
                    // The whole raw string is used as the order id without splitting, so a code
                    // that contains "&" is sent as it stands.
                    mainOrderId = result;
                }
                doReceiving();
            } else {
                ToastUtils.showToast(mContext, "二维码信息有误");
            }
        }

        @Override
        public void onAnalyzeFailed() {
            ToastUtils.showToast(mContext, "扫描失败");
            // Scanning does not resume on its own after a failed decode, so the preview is
            // restarted at once.
            resetScanOnce();
        }
    };


    /**
     * Holds the last delayed restart posted by resetScan, so that doReceiving and onDestroy can
     * cancel it.
     */
    private Runnable runnable;
    private Handler handler = new Handler();
    /**
     * These four stay null until a list-mode scan yields at least four "&"-separated parts.
     * doReceiving requires all four to be non-null.
     */
    private String deliverId;
    private String deliverLng;
    private String deliverLat;
    private String deliverDate;
    private List<OrderQRBean.OrderSonDTOsBean> lists;

    /**
     * Waits 1000 ms and then tells the capture fragment's handler to restart the preview. The
     * runnable is kept so the restart can be cancelled before the activity finishes.
     */
    private void resetScan() {
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                Message restartMessage = Message.obtain();
                restartMessage.what = R.id.restart_preview;
                captureFragment.getHandler().sendMessage(restartMessage);
            }
        }, 1000);
    }

    /**
     * Restarts the preview at once, with nothing posted to cancel later. It is called after a
     * failed decode or a network error.
     */
    private void resetScanOnce() {
        Message restartMessage = Message.obtain();
        restartMessage.what = R.id.restart_preview;
        captureFragment.getHandler().sendMessage(restartMessage);
    }

    private void doReceiving() {

        if (type.equals("list")) {

            Logger.i("list:" + deliverId + "," + deliverLat + "," + deliverLng + "," + deliverDate);
            if (deliverId != null && deliverLng != null && deliverLat != null && deliverDate != null) {
                // Removes any pending delayed restart, so the fragment is not asked to restart
                // after the activity has finished.
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }

                Bundle bundle = new Bundle();
                bundle.putString("deliverId", deliverId);
                bundle.putString("deliverLng", deliverLng);
                bundle.putString("deliverLat", deliverLat);
                bundle.putString("deliverDate", deliverDate);
                readyGo(QRResultListActivity.class, bundle);
                finish();
            } else {
                ToastUtils.showToast(mContext, "二维码数据格式不对");
                resetScan();
            }
        } else {
            // This log prints the literal "list" even in order mode, where type is not "list".
            Logger.i("list" + "  type:" + type);
            // The shared params are attached first, then the two ids. Only sonOrderId is
            // encrypted, while mainOrderId goes as the scanned text.
            PostRequest request = OkGo
                    .post(UrlConstant.RECEIVING)
                    .params(params)
                    .params("sonOrderId", RSAUtils.encryptData(sonOrderId))
                    .params("mainOrderId", mainOrderId);
            request.execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(Response<BaseBean> response) {
                    BaseBean body = response.body();
                    if (body != null) {
                        // The server message is always shown. Navigation to the detail page
                        // happens only for status 1, and any other status leaves the user on the
                        // scanner, which scans again a second later.
                        ToastUtils.showToast(mContext, body.msg);
                        if (body.status == 1) {
                            Intent intent = new Intent(mContext, PakageDetailActivity.class);
                            intent.putExtra("mainorderId", mainOrderId);
                            intent.putExtra("sonorderId", sonOrderId);
                            // An empty "type" is passed on to PakageDetailActivity.
                            intent.putExtra("type", "");
                            startActivity(intent);
                            finish();
                        } else {
                            resetScan();
                        }
                    } else {
                        resetScan();
                    }
                }

                @Override
                public void onError(Response<BaseBean> response) {
                    NetExceptionToast.netExceptionToast(response.getException(), mContext);
                    //网络异常情况，重新启动扫描
                    resetScanOnce();
                }
            });
        }

    }


    @Override
    public void onBackPressed() {
        // The keyboard is hidden after super.onBackPressed, so it also closes when the back press
        // finishes the activity.
        super.onBackPressed();
        //如果键盘处于（手动输入二维码）显示状态，则隐藏它
        KeyboardUtils.hideSoftInput(et_manual_input);
    }

    //权限适配
    private void getPermission() {
        // Asks for camera and storage permissions under request code 100. The result goes to
        // permissionListener.
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSION_SINGLE)
                .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(permissionListener)
                // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                // 这样避免用户勾选不再提示，导致以后无法申请权限。
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(mContext, rationale).show();
                    }
                }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_scan_code_back:
                onBackPressed();
                break;
            case R.id.tv_scan_code_light:
                // Each tap flips the torch through CodeUtils, swaps the top drawable to match, and
                // then updates isLight.
                if (isLight) {
                    CodeUtils.isLightEnable(false);
                    tv_light.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_flashlight, 0, 0);
                    isLight = false;
                } else {
                    CodeUtils.isLightEnable(true);
                    tv_light.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_choose_flashlight, 0, 0);
                    isLight = true;
                }
                break;
            case R.id.tv_scan_code_input:
                setIsManual(true);
                break;
            case R.id.tv_scan_code_print:
                ToastUtils.showToast(mContext, "打印");
                break;
            case R.id.tv_scan_code_swipe:
                setIsManual(false);
                break;
            case R.id.tv_scan_code_ensure:
                //判断输入数据与二维码数据是否一致
                if (!mainOrderId.isEmpty() && mainOrderId.equals(et_manual_input.getText().toString().trim())) {
                    KeyboardUtils.hideSoftInput(this);
                    doReceiving();
                } else {
                    ToastUtils.showToast(mContext, "请输入正确的包裹二维码");
                }
                break;
        }
    }

    /**
     * Moves between the manual-entry panel and the scanner view. true hides the finder, flash,
     * input and print controls, then shows the panel and the keyboard. false restores them, except
     * print in list mode.
     */
    private void setIsManual(boolean isManual) {
        if (isManual) {
            captureFragment.setFindViewVisible(false);
            rl_input.setVisibility(View.VISIBLE);
            tv_light.setVisibility(View.GONE);
            tv_input.setVisibility(View.GONE);
            tv_print.setVisibility(View.GONE);
            // The field takes focus before showSoftInput, so the keyboard opens on this field.
            et_manual_input.requestFocus();
            KeyboardUtils.showSoftInput(et_manual_input);
        } else {
            captureFragment.setFindViewVisible(true);
            rl_input.setVisibility(View.GONE);
            tv_light.setVisibility(View.VISIBLE);
            tv_input.setVisibility(View.VISIBLE);
            if (!(type.equals("list"))) {
                tv_print.setVisibility(View.VISIBLE);
            }
            KeyboardUtils.hideSoftInput(et_manual_input);
        }
    }

     @Override
    protected void onDestroy() {
        super.onDestroy();
         // Cancels a pending delayed restart, so it cannot reach captureFragment after the
         // activity is destroyed.
         if (runnable != null) {
             handler.removeCallbacks(runnable);
         }
    }


}

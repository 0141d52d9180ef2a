/*
 * A customer-service screen with a tabbed ViewPager and a flow for calling the service number.
 * onCreate registers a success listener that dials custom_phone with ACTION_CALL. The popup's
 * "call" button runs callConcact, which asks for CALL_PHONE through AndPermission, using request
 * code 100 and the inherited permissionListener.
 */
package com.qs10000.jls.yz.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.qs10000.jls.yz.Interface.OnPermissionSucListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.adapter.CustomerServiceFragmentAdapter;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.utils.PopupWindowUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

/**
 * 客服中心
 */

public class CustomerServiceActivity extends BaseActivity {

    public ViewPager vp_customer_service;
    public boolean isSubmit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        initView();
        setPermissionListener(new OnPermissionSucListener() {
            @Override
            public void suc() {
                Intent callIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:"
                                + getResources().getString(R.string.custom_phone)));
                // ACTION_CALL needs CALL_PHONE at runtime. Without it startActivity would throw a
                // SecurityException, so the listener returns silently instead.
                if (ActivityCompat.checkSelfPermission(CustomerServiceActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(callIntent);
            }
        });
    }

    private void initView() {
        initTitle("客服中心");
        findViewById(R.id.view_line).setVisibility(View.GONE);

        SlidingTabLayout stl_customer_service = findViewById(R.id.stl_customer_service);
        vp_customer_service = findViewById(R.id.vp_customer_service);
        // The adapter is set before setViewPager because the tab layout builds its tabs from the
        // pager's adapter.
        vp_customer_service.setAdapter(new CustomerServiceFragmentAdapter(getSupportFragmentManager()));
        stl_customer_service.setViewPager(vp_customer_service);

    }

    private void showPopupWindow() {
        final PopupWindowUtils popupWindowUtils = new PopupWindowUtils();
        // The popup is anchored on the pager. The left button only dismisses it; the right button
        // starts the permission request and then dismisses it.
        popupWindowUtils.createType2(vp_customer_service, "拨打电话", getResources().getString(R.string.custom_phone), "取消", "呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowUtils.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callConcact();
                popupWindowUtils.dismiss();
            }
        });
    }

    /**
     * The rationale dialog appears only on a repeat request after the user has denied once; on a
     * grant, the result goes to permissionListener.
     */
    private void callConcact() {
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSION_SINGLE)
                .permission(
                        Manifest.permission.CALL_PHONE)
                .callback(permissionListener)
                // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                // 避免用户勾选不再提示，导致以后无法申请权限。
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AndPermission.rationaleDialog(mContext, rationale).show();
                    }
                })
                .start();
    }
}

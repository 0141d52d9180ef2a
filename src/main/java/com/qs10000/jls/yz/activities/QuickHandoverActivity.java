/*
 * Shows the signed-in user's avatar, nickname and a QR code built from a single location fix, and
 * lets the user save that card as an image. onCreate requests location permission, starts the
 * one-time AMap fix and looks up the views. When the fix succeeds, the listener encodes the user
 * id, coordinates and current time into a QR bitmap in iv_quick_handover_qr. The title's more
 * button opens a full-screen popup with a dimming overlay, and its save option renders
 * ll_quick_handover_content to a PNG in DCIM. onDestroy releases the location client made in
 * getLocation.
 */
package com.qs10000.jls.yz.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.utils.DensityUtil;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.utils.ToastUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 快速交接
 */
public class QuickHandoverActivity extends BaseActivity {

    public ImageView iv_quick_handover_qr;
    public View view_overlay;
    public LinearLayout ll_quick_handover_content;
    /**
     * Created in getLocation and released in onDestroy.
     */
    AMapLocationClient mLocationClient = null;

    /**
     * Empty until the first successful fix and used only to build the QR content.
     */
    private String latitude = "";
    private String longitude = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_handover);
        getLocationPermission();
        getLocation();
        initView();
    }

    private void initView() {
        // 初始化标题
        initTitle("快速交接", R.drawable.more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        ll_quick_handover_content = findViewById(R.id.ll_quick_handover_content);
        // 头像
        ImageView iv_quick_handover_avatar = findViewById(R.id.iv_quick_handover_avatar);
        // An empty avatar shows the bundled image. Otherwise it is loaded with both disk and
        // memory cache skipped, so a new picture at the same URL always shows, and its corners are
        // rounded by 7.5dp converted to pixels.
        String avatar = SPUtils.userSetting(mContext).getString("avatar", "");
        Logger.i(avatar);
        if (TextUtils.isEmpty(avatar)) {
            iv_quick_handover_avatar.setImageResource(R.drawable.img_yztouxiang);
        } else {
            GlideApp.with(this).load(avatar).diskCacheStrategy(DiskCacheStrategy.NONE ).skipMemoryCache(true).transform(new RoundedCorners(DensityUtil.dip2px(mContext,7.5f))).placeholder(R.drawable.img_yztouxiang).into(iv_quick_handover_avatar);
        }
        // 昵称
        TextView tv_quick_handover_nick = findViewById(R.id.tv_quick_handover_nick);
        // The nickname comes from the same user settings and falls back to an empty string.
        tv_quick_handover_nick.setText(SPUtils.userSetting(mContext).getString("name", ""));
        iv_quick_handover_qr = findViewById(R.id.iv_quick_handover_QR);
        view_overlay = findViewById(R.id.view_overlay);
    }

    /**
     * The popup is full-screen and focusable, and a background drawable is set, which PopupWindow
     * uses to dismiss on an outside touch or back press.
     */
    private void showPopupWindow() {
        View view = View.inflate(this, R.layout.pop_quick_handover, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.pop_Y_translate);
        popupWindow.showAtLocation(ll_quick_handover_content, Gravity.CENTER, 0, 0);
        // The overlay stays visible while the popup is up; the dismiss listener below hides it, so
        // every way of closing it (background tap, save, cancel) restores the screen.
        view_overlay.setVisibility(View.VISIBLE);
        RelativeLayout rl_pop_quick_handover = view.findViewById(R.id.rl_pop_quick_handover);
        rl_pop_quick_handover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        TextView tv_pop_quick_handover_save = view.findViewById(R.id.tv_pop_quick_handover_save);
        tv_pop_quick_handover_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout is saved before dismissal, while the card is still drawn underneath
                // the popup.
                saveLayoutToBitmap();
                popupWindow.dismiss();
            }
        });
        TextView tv_pop_quick_handover_cancel = view.findViewById(R.id.tv_pop_quick_handover_cancel);
        tv_pop_quick_handover_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view_overlay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The content layout's drawing cache is rendered and written as a PNG into the public DCIM
     * folder; the quality 100 has no effect for PNG, which is lossless.
     */
    private void saveLayoutToBitmap() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        ll_quick_handover_content.setDrawingCacheEnabled(true);
        ll_quick_handover_content.buildDrawingCache();
        Bitmap bitmap = ll_quick_handover_content.getDrawingCache();
        // The file name is fixed, so each save overwrites the previous one.
        File file = new File(path, "驿站二维码.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The drawing cache is disabled and destroyed once the file is written.
        ll_quick_handover_content.setDrawingCacheEnabled(false);
        ll_quick_handover_content.destroyDrawingCache();
        bitmap.recycle();
        // The toast depends only on whether the file exists after the write attempt.
        if (file.exists()) {
            ToastUtils.showToast(mContext, "保存二维码图片成功");
        } else {
            ToastUtils.showToast(mContext, "保存失败,请重试");
        }
    }


    /**
     * Requests a single high-accuracy fix; the listener either builds the QR code or reports the
     * failure.
     */
    private void getLocation(){
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // AMap reports success as error code 0; any other code goes to the failure
                    // branch.
                    if (aMapLocation.getErrorCode() == 0) {
                        latitude = String.valueOf(aMapLocation.getLatitude());
                        longitude = String.valueOf(aMapLocation.getLongitude());
                        //解析定位结果
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        Date curDate = new Date(System.currentTimeMillis());
                        String time = df.format(curDate);
                        // The payload is user id, longitude, latitude and time joined by "&", with
                        // longitude before latitude, for example "<id>&<lng>&<lat>&<yyyy-MM-dd
                        // HH:mm:ss>".
                        String content = SPUtils.getUserID(mContext) + "&" + longitude + "&" + latitude + "&" + time;
                        // 225dp is converted to pixels for a square code, for example 450×450 px
                        // at density 2.0.
                        int size = DensityUtil.dip2px(mContext,225);//225*225的二维码
                        // With a null logo the QR bitmap has no centre image.
                        iv_quick_handover_qr.setImageBitmap(CodeUtils.createImage(content, size, size, null));
                    } else {
                        //定位失败
                        ToastUtils.showToast(mContext, "获取定位信息失败,请稍后重试");
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
            }
        };
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = null;
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式
        //AMapLocationClientOption.AMapLocationMode.Hight_Accuracy 高精度Wi-Fi和GPS模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否单次定位
        mLocationOption.setOnceLocation(true);
        // In once mode the listener gets one fix, so the QR's timestamp is fixed at that moment
        // and does not refresh while the screen stays open.
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the client created in getLocation.
        mLocationClient.onDestroy();
    }

}

/*
 * Shows the about screen with the version and logs a JSON device fingerprint built by
 * getDeviceInfo. getDeviceInfo asks checkPermission whether the telephony device id may be read,
 * then reads a network interface address from sysfs. It fills device_id from the telephony id,
 * falling back to the address and then to the secure Android id. Both static helpers take any
 * Context and keep no state.
 */
package com.qs10000.jls.yz.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

    private RelativeLayout layoutAgree, layoutPrivate;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitle("关于");
        initView();
        Logger.i("哈哈：：" + getDeviceInfo(this));
    }

    private void initView() {
        tvVersion = findViewById(R.id.activity_about_tv_title);
        tvVersion.setText("当前版本V" + VERSION);
        ((TextView) findViewById(R.id.tv_about_version)).setText(VERSION);
    }


    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
        }
    }

    //返回是否有指定权限的boolean值
    public static boolean checkPermission(Context context, String permission) {
        boolean granted = false;
        // On API 23 and above, Context.checkSelfPermission is called by reflection. Any failure
        // there, including a missing method or a result that is not an Integer, leaves granted
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", java.lang.String.class);
                int result = (Integer) method.invoke(context, permission);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
            } catch (Exception e) {
            }
        } else {
            PackageManager pm = context.getPackageManager();
            // Below API 23, permissions are granted at install time, so the package manager
            // answers for this app's package name.
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
        }

        return granted;
    }

    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = null;
            // Without READ_PHONE_STATE the telephony id is never requested. device_id then stays
            // null, which triggers the fallbacks below.
            if (checkPermission(context, "android.permission.READ_PHONE_STATE")) {
                device_id = tm.getDeviceId();
            }

            String mac = null;
            FileReader fstream = null;
            try {
                // wlan0 is tried first, and eth0 only if the wlan0 file is missing. If eth0 is
                // missing too, the exception reaches the outer catch and the method returns null.
                fstream = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException e) {
                fstream = new FileReader("/sys/class/net/eth0/address");
            }

            if (fstream != null) {
                try {
                    BufferedReader in = null;
                    try {
                        in = new BufferedReader(fstream, 1024);
                        // Only the first line is read. An IOException while reading is swallowed
                        // and mac stays null.
                        mac = in.readLine();
                    } catch (IOException e) {
                    } finally {
                        if (fstream != null) {
                            try {
                                fstream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // Android's JSONObject.put removes the key when the value is null, so a failed read
            // leaves "mac" out of the JSON.
            json.put("mac", mac);

            // Fallback order is telephony id, then interface address, then ANDROID_ID. For
            // example, with the permission denied and an empty first line in the address file,
            // TextUtils.isEmpty is true both times and ANDROID_ID is used.
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception in the outer block, so callers must handle a null
        // result.
        return null;
    }

}

/*
 * Checks the server for a newer app build and then prompts, downloads or installs it. The public
 * checkVersion stores the context, anchor view and close callback, and sends the request only on
 * its first call. The response code and the stored preferences apkIsDone, apkPath, apkVersion and
 * isIgnore decide between an install popup, an update popup and a silent download on Wi-Fi. A
 * forced download shows a full-screen progress popup and installs as soon as it finishes. A
 * non-forced download reports progress in notification 666, whose tap is sent as a broadcast to an
 * inner receiver that installs the stored file.
 */
package com.qs10000.jls.yz.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.bean.SysMessageBean;
import com.qs10000.jls.yz.bean.VersionUpdateBean;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VersionUpdateUtil {

    /**
     * Set on every call of the public checkVersion, so popups and callbacks close the screen that
     * called it last.
     */
    private CloseWindow closeWindow;
    private PopupWindowUtils popup;
    private Context mContext;
    private View view;
    private HttpParams httpParams;
    /**
     * Cleared after the first request, so later calls of checkVersion only replace the stored
     * context, view and callback that pending callbacks will use.
     */
    public boolean isFirst = true;
//  弹窗
    private PopupWindow progressPopupWindow;
    private ProgressBar progressBar;
    private TextView tv_progress;
    public TextView tv_ensure;
    private TextView tv_cancel;
    /**
     * Last value written to apkIsDone. It starts true, so the first progress below 100% writes
     * false, and reaching 100% writes true again.
     */
    private boolean downloadStatus = true;
    private int popupType = 100;
//  通知
    private static final String ACTION_CLICK = "notification_click";
    /**
     * The screen whose receiver takes the notification's tap; one receiver serves all its downloads.
     */
    private Context receiverContext;
    /**
     * Failed downloads tried again since the last one that finished.
     */
    private int retries;
    private Notification.Builder builder;
    private NotificationManager notificationManager;

    /**
     * The holder class is loaded, and the single instance built, on the first call.
     */
    public static synchronized VersionUpdateUtil getInstance() {
        return VersionUpdateUtilHolder.UPDATE_UTIL;
    }

    //处理单例模式
    private static class VersionUpdateUtilHolder {
        private static final VersionUpdateUtil UPDATE_UTIL = new VersionUpdateUtil();
    }

    /**
     * The fields are assigned before the request, because the response callback and the popups
     * read them rather than these parameters.
     */
    public void checkVersion (HttpParams httpParams, Context context, View view, CloseWindow closeWindow) {
        this.httpParams = httpParams;
        this.mContext = context;
        this.view = view;
        this.closeWindow = closeWindow;
        if (isFirst) {
            checkVersion();
            isFirst = false;
        }
    }

    private void checkVersion () {
        OkGo.<VersionUpdateBean>post(UrlConstant.VERSION_UPDATE)
                .params(httpParams)
                .execute(new JsonCallBack<VersionUpdateBean>(VersionUpdateBean.class) {

                    @Override
                    public void onSuccess(Response<VersionUpdateBean> response) {
                        // A null body is ignored. Codes other than 300 and 301 also show nothing.
                        VersionUpdateBean body = response.body();
                        if (body != null) {
                            popupType = 100;
                            boolean apkIsDone = SPUtils.userSetting(mContext).getBoolean("apkIsDone", false);
                            String apkPath = SPUtils.userSetting(mContext).getString("apkPath", "");
                            File file = new File(apkPath);
                            int apkVersion = SPUtils.userSetting(mContext).getInt("apkVersion", -1);
                            // With code 300 every popup and download is forced. A finished file is
                            // reused only if it exists, its stored version equals data.flag and
                            // apkIsDone is true. For example, a stored version 5 with flag 6 shows
                            // the update popup instead.
                            if (body.code == 300) {
                                if (file.exists() && apkVersion == body.data.flag && apkIsDone) {
                                    showInstallPopupWindow(body.data, file, true);
                                } else {
                                    showUpdatePopupWindow(body.data, true);
                                }
                            } else if (body.code == 301) {
                                // An ignore applies only to the flag it stored, so a server flag
                                // newer than the ignored one prompts again.
                                if (SPUtils.userSetting(mContext).getInt("isIgnore", -1) == body.data.flag) {
                                    Logger.i("更新已被忽略");
                                } else if (file.exists() && apkVersion == body.data.flag && apkIsDone) {
                                    showInstallPopupWindow(body.data, file, false);
                                } else {
                                    // The preference defaults to true. On Wi-Fi the download then
                                    // starts with only a notification and no prompt.
                                    if (SPUtils.userSetting(mContext).getBoolean("isWifiSilentDownload", true)) {
                                        if (NetworkUtils.isWifiAvailable()) {
                                            downloadApk(body.data, false);
                                        } else {
                                            showUpdatePopupWindow(body.data, false);
                                        }
                                    } else {
                                        showUpdatePopupWindow(body.data, false);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * In the forced case the left button closes the calling screen through closeWindow. Otherwise
     * both buttons just dismiss the popup.
     */
    private void showUpdatePopupWindow (final VersionUpdateBean data, final boolean forced) {
        popup = new PopupWindowUtils();
        if (forced) {
            view.setTag("can not Back");
        }
        popup.createType2(view, "有新版本更新啦!", data.info, "稍后更新", "立即更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forced) {
                    popup.dismiss();
                    closeWindow.close();
                } else {
                    popup.dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (forced) {
                    // The progress popup is shown before the download starts, because
                    // downloadProgress updates it only while it is showing.
                    showProgressPopupWindow();
                    downloadApk(data, true);
                } else {
                    downloadApk(data, false);
                }
            }
        });
        popup.setTextLeft();
    }

    private void showInstallPopupWindow (final VersionUpdateBean data, final File file, final boolean forced) {
        popup = new PopupWindowUtils();
        if (forced) {
            view.setTag("can not Back");
        }
        popup.createType2(view, "有新版本更新啦!", data.info, forced ? "退出" : "忽略", "立即安装", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forced) {
                    popup.dismiss();
                    closeWindow.close();
                } else {
                    // Stores this flag as ignored and deletes the file at the stored apkPath. That
                    // path is read again here and may differ from the file passed in.
                    SPUtils.userSetting(mContext).edit().putInt("isIgnore", data.flag).apply();
                    popup.dismiss();
                    String apkPath = SPUtils.userSetting(mContext).getString("apkPath", "");
                    File file = new File(apkPath);
                    if (file.exists()) file.delete();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installs the file that checkVersion found to be complete for this flag.
                installApp(file);
            }
        });
        popup.setTextLeft();
    }

    /**
     * Builds a full-screen popup whose back key is consumed, so a forced update cannot be left by
     * going back.
     */
    private void showProgressPopupWindow () {
        View popupView = View.inflate(view.getContext(), R.layout.popup_progress, null);
        progressPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressPopupWindow.setFocusable(true);
        // From API 24 the window is made non-focusable and the content view takes key focus
        // itself, before the popup is shown. Only ACTION_DOWN of the back key is consumed.
        if (Build.VERSION.SDK_INT > 23) {
            progressPopupWindow.setBackgroundDrawable(null);
            popupView.setFocusable(true);
            popupView.setFocusableInTouchMode(true);
            progressPopupWindow.setFocusable(false);
            popupView.setOnKeyListener(new View.OnKeyListener() {

                public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            // 监听返回键
                            case KeyEvent.KEYCODE_BACK:
                                Logger.i("why");
                                return true;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        }
        progressPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        progressPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // Below API 24 the key listener is attached after the popup is shown. It consumes the back
        // key for both down and up events.
        if (Build.VERSION.SDK_INT < 24) {
            popupView.setFocusable(true);
            popupView.setFocusableInTouchMode(true);
            popupView.setFocusable(false);
            popupView.setOnKeyListener(new View.OnKeyListener() {

                public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                    switch (keyCode) {
                        // 监听返回键
                        case KeyEvent.KEYCODE_BACK:
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
        TextView title = popupView.findViewById(R.id.tv_popup_progress_title);
        title.setText("下载进度");
        progressBar = popupView.findViewById(R.id.pb_popup_progress);
        tv_progress = popupView.findViewById(R.id.tv_popup_progress);
        tv_ensure = popupView.findViewById(R.id.tv_popup_progress_ensure);
        tv_ensure.setText("安装");
        tv_cancel = popupView.findViewById(R.id.tv_popup_progress_cancel);
        tv_cancel.setText("退出");
    }

    private void downloadApk (final VersionUpdateBean data, final boolean forced) {
        // The notification is created first, so builder and notificationManager exist when the
        // progress and success callbacks use them.
        if (!forced) createNotification();

        OkGo.<File>get(data.url)
                .tag("file_apk")
                .execute(new FileCallback() {
                    @Override
                    public void onSuccess(Response<File> response) {
                        final File file = response.body();
                        // A success resets the retry count shared by all downloads.
                        retries = 0;

                        // The stored path and flag feed the reuse check in checkVersion and the
                        // path match in the notification receiver.
                        SPUtils.userSetting(mContext).edit().putString("apkPath", file.getAbsolutePath()).apply();
                        SPUtils.userSetting(mContext).edit().putInt("apkVersion", data.flag).apply();

                        if (forced) { // 是强制
                            // Installation starts at once. The cancel and install buttons then let
                            // the user exit the screen or try the install again.
                            installApp(file);
                            if (progressPopupWindow != null && progressPopupWindow.isShowing()) {
                                tv_cancel.setVisibility(View.VISIBLE);
                                tv_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        progressPopupWindow.dismiss();
                                        closeWindow.close();
                                    }
                                });
                                tv_ensure.setVisibility(View.VISIBLE);
                                tv_ensure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        installApp(file);
                                    }
                                });
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(ACTION_CLICK);//设置广播的action
                            // Limiting the broadcast to this package means only this app's
                            // receivers get the file path.
                            intent.setPackage(mContext.getPackageName());
                            intent.putExtra("appFile", file.getAbsolutePath());
                            PendingIntent broadcast = PendingIntent.getBroadcast(mContext, 0,
                                    intent, 0);
                            builder.setAutoCancel(true);
                            builder.setContentIntent(broadcast);
                            notificationManager.notify(666, builder.build());
                        }
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        // fraction runs from 0 to 1 and the cast truncates it, so 0.996 gives 99.
                        // isDone is true only at exactly 100.
                        int progressPercentage = (int) (progress.fraction * 100);
                        boolean isDone = (progressPercentage == 100);
                        // The preference is written only on a change, so once per transition
                        // rather than on every progress event.
                        if (downloadStatus != isDone) {
                            SPUtils.userSetting(mContext).edit().putBoolean("apkIsDone", isDone).apply();
                            downloadStatus = isDone;
                        }
                        if (forced) { // 是强制
                            Logger.i(progress.fraction+"");
                            if (progressPopupWindow != null && progressPopupWindow.isShowing()) {
                                progressBar.setProgress(progressPercentage);
                                tv_progress.setText(String.valueOf(progressPercentage).concat("%"));
                            }
                        } else {
                            if (builder != null) {
                                builder.setProgress(100, progressPercentage, false);
                                builder.setContentText(String.valueOf(progressPercentage).concat("%"));
                                notificationManager.notify(666, builder.build());
                                // This text is set after the notify, so it first appears with the
                                // notify in onSuccess, which also adds the tap intent.
                                if (progressPercentage == 100) builder.setContentText("下载完成,点击安装");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        // A failed download is tried again three seconds later, three times at most.
                        if (retries++ < 3) {
                            // The Handler is bound to the looper of the thread running this
                            // callback, and the retry runs there three seconds later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    downloadApk(data, forced);
                                }
                            }, 3000);
                        }
                    }
                });
    }

    public interface CloseWindow {
        void close();
    }

    /**
     * Registers one receiver per distinct context: a second download from the same screen skips
     * registration. Each call then rebuilds the builder, which the progress and success callbacks
     * reuse under notification id 666, starting at 0%.
     */
    private void createNotification () {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLICK);
        if (receiverContext != mContext) {
            receiverContext = mContext;
            mContext.registerReceiver(new NotificationBroadcastReceiver(), intentFilter);
        }
        // 获取系统的通知管理者实例
        notificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        builder = new Notification.Builder(mContext);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(false)
                .setContentTitle("正在下载最新安装包")
                .setProgress(100, 0, false)
                .setContentText("0%");
        Notification notification = builder.build();
        if (notificationManager != null) {
            notificationManager.notify(666, notification);
        }
    }

    //创建通知中的BroadcastReceiver
    class NotificationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive (Context context, Intent intent) {
            // The path from the tap must equal the currently stored apkPath. A tap on an older
            // notification whose file was replaced or ignored does nothing.
            if (ACTION_CLICK.equals(intent.getAction())) {
                String appFile = intent.getStringExtra("appFile");
                String apkPath = SPUtils.userSetting(mContext).getString("apkPath", "");
                if (!TextUtils.isEmpty(appFile) && appFile.equals(apkPath)) {
                    File file = new File(appFile);
                    if (file.exists()) {
                        installApp(file);
                    }

                }
            }
        }
    }

    private void installApp (File file) {
        // Passes the FileProvider authority so the utility library can hand the APK to the
        // installer.
        AppUtils.installApp(file, "com.qs10000.jls.yz.fileprovider");
    }

    public List<SysMessageBean.ListBean> sysData = new ArrayList<>();


}

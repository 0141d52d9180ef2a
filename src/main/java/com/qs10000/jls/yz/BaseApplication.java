/*
 * Application subclass that sets up third-party libraries when the process starts and keeps static
 * lists of activities. onCreate sets the static instance, then configures the utility, networking,
 * logging, push, analytics and crash-reporting libraries. Activities share the static lists mLists
 * and mTempLists through addActivity, removeActivity and addTempActivity. removeTempActivity
 * finishes only the activities that appear in both lists. Exit finishes every registered activity
 * and then kills the process.
 */
package com.qs10000.jls.yz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.utils.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class BaseApplication extends Application {

    private Context context;
    public static BaseApplication instance;

    /**
     * Static, so entries outlive any one activity and the static Exit can reach them. Activity
     * does not override equals, so remove(Object) matches entries by reference.
     */
    private static List<Activity> mLists = new LinkedList<>();
    private static List<Activity> mTempLists = new LinkedList<>();//需要统一关闭的临时Activity
    //TTS
    public TextToSpeech tts;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // during the setup that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set only here, so it stays null until the application's onCreate has run.
        instance = this;
        context = this;
        //工具类初始化
        Utils.init(this);
        //网络框架初始化
        OkGo.getInstance().init(this);
        //log初始化,不输出日志
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Returning false for every priority and tag makes this adapter drop every Logger
                // message.
                return false;
            }
        });
        //极光推送初始化
        JPushInterface.setDebugMode(false);// 关闭调试日志
        JPushInterface.init(this);// 初始化 JPush
        //友盟初始化
        UMConfigure.init(this, 1, null);
        UMConfigure.setLogEnabled(true);
        //bugly崩溃日志初始化
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
    }

    // TTS
    private void initTTs() {
        // onInit arrives asynchronously, so languages are set only there and only after a SUCCESS
        // status. Any other status leaves the engine on its default language.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Logger.i("status:" + status);
                if (status != TextToSpeech.SUCCESS) {
                    return;
                }
                int usResult = tts.setLanguage(Locale.US);
                // Both results are checked, but this second call leaves Chinese as the active
                // language. The US result only feeds the missing-data check.
                int chineseResult = tts.setLanguage(Locale.CHINESE);
                if (usResult == TextToSpeech.LANG_MISSING_DATA || usResult == TextToSpeech.LANG_NOT_SUPPORTED || chineseResult == TextToSpeech.LANG_MISSING_DATA || chineseResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                    ToastUtils.showToast(context, "数据丢失或不支持");
                }
            }
        });
        tts.setPitch(1.0f);
        tts.setSpeechRate(1.0f);
    }

    /**
     * 添加Activity
     */
    public void addActivity(Activity activity) {
        // Activities are held strongly until removeActivity lets them go when they are destroyed.
        mLists.add(activity);
    }

    /**
     * 移除已销毁的Activity
     */
    public void removeActivity(Activity activity) {
        mLists.remove(activity);
        // Removing the activity from both lists means neither removeTempActivity nor Exit will
        // finish it again.
        mTempLists.remove(activity);
    }

    /**
     * 添加需要删除的Activity
     */
    public void addTempActivity(Activity activity) {
        mTempLists.add(activity);
    }

    /**
     * 关闭所有临时添加的Activity
     */
    public void removeTempActivity() {
        try {
            // An activity is finished only if the same reference is in both lists, so a temp
            // activity never passed to addActivity is skipped. The finally block empties
            // mTempLists even if finishing throws, so each marked group is closed once.
            for (Activity activity : mLists) {
                for (Activity tempAct : mTempLists) {
                    if (activity == tempAct) {
                        activity.finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mTempLists.clear();
        }
    }

    /**
     * 退出应用程序
     */
    public static void Exit() {
        try {
            // Null entries are skipped. killProcess sits in finally, so the process ends even if
            // finishing an activity throws.
            for (Activity activity : mLists) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 退出进程
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}

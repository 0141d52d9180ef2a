/*
 * A full-screen splash that registers JPush push targeting and then routes the user after a
 * one-second delay. The route depends on stored preferences: the guide on first run, registration
 * when the token, user id or user state is missing or the state is "4", and home otherwise. The
 * splash finishes after routing in every branch.
 */
package com.qs10000.jls.yz.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.utils.StatusBarUtil;
import com.qs10000.jls.yz.utils.ToastUtils;

import java.util.HashSet;
import java.util.Set;

public class StartActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setWindowFullScreen(this);

        setContentView(R.layout.activity_start);

        initView();

        setAlias();

        setTags();

        toNext();
    }

    /**
     * Registers the tag set {"0"} unless hasTags is true. Sequence 2 tells this call's JPush
     * callback apart from the alias call's sequence 1.
     */
    private void setTags() {
        SharedPreferences commonSettings = SPUtils.commonSetting(mContext);
        if (!commonSettings.getBoolean("hasTags",false)){
            Set<String>tagSet =new HashSet<>();
            tagSet.add("0");
            JPushInterface.setTags(mContext,2,tagSet);

        }
    }

    /**
     * Uses the stored phone number as the alias, only when it is non-empty and hasAlias is not yet
     * true.
     */
    private void setAlias() {
        String phoneNum = SPUtils.getPhone(mContext);
        SharedPreferences commonSettings = SPUtils.commonSetting(mContext);
        if (!TextUtils.isEmpty(phoneNum)&&!commonSettings.getBoolean("hasAlias",false)){
            JPushInterface.setAlias(mContext,1,phoneNum);

        }
    }

    private void toNext() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String state = SPUtils.userSetting(mContext).getString("userState","");
                boolean isFirst = SPUtils.userSetting(mContext).getBoolean("isFirst",true);
                Logger.i(state+"，，"+isFirst);
                // isFirst defaults to true, so a fresh install always goes to the guide.
                if(isFirst){
                    readyGo(GuideActivity.class);
                }else {
                    if (TextUtils.isEmpty(SPUtils.getToken(mContext)) || TextUtils.isEmpty(SPUtils.getUserID(mContext))) {
                        readyGo(RegisterActivity.class);
                    } else {
                        // An empty state or a state of "4" sends the user back to registration
                        // with an "incomplete information" toast.
                        if (TextUtils.isEmpty(state) || state.equals("4")) {
                            readyGo(RegisterActivity.class);
                            ToastUtils.showToast(mContext, "您的信息不全,请重新填写");

                        } else {
                            readyGo(HomeActivity.class);
                        }

                    }
                }

                // Runs after every branch, so pressing Back never returns to the splash.
                finish();
            }
        },1000);
    }

    private void initView() {
        ImageView iv_start_login = findViewById(R.id.iv_start);
        GlideApp.with(this).load(R.drawable.start).dontAnimate().into(iv_start_login);

    }


}

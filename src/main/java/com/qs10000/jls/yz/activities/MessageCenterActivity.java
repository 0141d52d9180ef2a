/*
 * Message centre screen: a ViewPager fed by MyMessageCenterAdapter's fragments and linked to a
 * SlidingTabLayout, with a back button and a "mark all read" action. That action posts the
 * inherited params to UrlConstant.MESSAGE_READ_ALL. When the returned status is 1, it broadcasts
 * action com.cz10000.isReadAllNews with extra info=readAll; any other status shows the server's
 * msg.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.adapter.MyMessageCenterAdapter;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.ToastUtils;

public class MessageCenterActivity extends BaseActivity {

    private TextView tvTitle;
    private ImageButton ivBack;
    private TextView tvRight;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager vp;
    private SlidingTabLayout sltab;
    private MyMessageCenterAdapter adapter;
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        initView();

    }

    private void initView() {
        tvTitle = findViewById(R.id.activity_message_center_tv_title);
        ivBack = findViewById(R.id.activity_message_center_tv_back);
        tvRight = findViewById(R.id.activity_message_center_tv_right);
        tabLayout = findViewById(R.id.activity_message_center_sltab);
        viewPager = findViewById(R.id.activity_message_center_vp);
        adapter = new MyMessageCenterAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The tab layout is attached after the adapter is set, because it builds its tabs from the
        // pager's adapter.
        tabLayout.setViewPager(viewPager);
        tvTitle.setText("消息中心");
        tvRight.setText("一键已读");
        // Both views route to this class's onClick, which first passes the click to the base
        // class.
        setOnclick(tvRight,ivBack);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_message_center_tv_back:
                finish();
                break;
            case R.id.activity_message_center_tv_right:
                readNewsAll();
                break;
        }
    }

    private void readNewsAll() {
        // params is not declared in this class and comes from BaseActivity.
        OkGo.<BaseBean>post(UrlConstant.MESSAGE_READ_ALL).params(params).execute(new JsonCallBack<BaseBean>(BaseBean.class) {
            @Override
            public void onSuccess(Response<BaseBean> response) {

                // Status 1 counts as success; the body is read without a null check.
                if (response.body().status==1){
                    intent = new Intent();
                    // Components listening for this action get info=readAll; nothing on this
                    // screen changes itself.
                    intent.setAction("com.cz10000.isReadAllNews");
                    intent.putExtra("info","readAll");
                    sendBroadcast(intent);

                }else {
                    ToastUtils.showToast(mContext,response.body().msg);
                }
            }

            @Override
            public void onError(Response<BaseBean> response) {
                // The base error handling runs first, then the exception is shown as a toast.
                super.onError(response);
                NetExceptionToast.netExceptionToast(response.getException(),mContext);
            }
        });
    }
}

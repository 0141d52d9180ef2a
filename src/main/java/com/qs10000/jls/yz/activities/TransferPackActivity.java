/*
 * Shows a package handoff screen built from intent extras: mainorderid, sonorderid and imgpath.
 * The image path is loaded into ivGoods with Glide, and when a main order id is present the
 * package number is shown along with a QR code. initData must run before initView, because the
 * view step reads the fields it fills.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.utils.DensityUtil;
import com.qs10000.jls.yz.utils.SPUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class TransferPackActivity extends BaseActivity {
    private ImageView ivErweima;
    private TextView tvPackNum;
    private String mainorderid;
    private String sonorderid;
    private ImageView ivGoods;
    private String imgpath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_packa);
        initTitle("\u4ea4\u63a5\u5305\u88f9");
        initData();
        initView();
    }

    private void initData() {
        mainorderid = getIntent().getStringExtra("mainorderid");
        sonorderid = getIntent().getStringExtra("sonorderid");
        imgpath = getIntent().getStringExtra("imgpath");
        Logger.i("mainorderid:" + mainorderid);
    }

    private void initView() {
        ivErweima = findViewById(R.id.activity_confirm_arrive_iv);
        ivGoods = findViewById(R.id.activity_confirm_arrive_iv_good);
        tvPackNum = findViewById(R.id.activity_confirm_arrive_tv_packagenum);
        GlideApp.with(this).load(imgpath).into(ivGoods);
        // Without a main order id, the package number text and the QR image keep their layout
        // defaults.
        if (mainorderid != null) {
            tvPackNum.setText("\u5305\u88f9\u7801:" + mainorderid);
            // The QR payload joins the user id and both order ids with "&", for example u1&m1&s1;
            // a null sonorderid becomes the text null through string concatenation.
            String result = SPUtils.getUserID(mContext) + "&" + mainorderid + "&" + sonorderid;
            Logger.i("\u4e8c\u7ef4\u7801info:" + result);
            // The QR bitmap is a square sized from 180 dp converted to pixels, so it keeps the
            // same physical size across screen densities.
            int px = DensityUtil.dip2px(mContext, 180);
            ivErweima.setImageBitmap(CodeUtils.createImage(result, px, px, null));
        }
    }
}

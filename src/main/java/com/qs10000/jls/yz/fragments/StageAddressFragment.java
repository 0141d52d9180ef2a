/*
 * Collects the station address, a free-text detail plus a located area, and submits the whole
 * authentication record. The locate row switches the host AuthenticationActivity to a reused
 * StagePoiFragment. When this fragment is shown again, onHiddenChanged copies DataUtil.addrLocate
 * into the label. The next tap checks both parts, writes them to DataUtil, and posts them to
 * MODIFY_USER_INFO with the other values held in DataUtil. On success it fires resolveImg, hands a
 * result intent back and finishes the activity.
 */
package com.qs10000.jls.yz.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.AuthenticationActivity;
import com.qs10000.jls.yz.activities.ExaminationResultActivity;
import com.qs10000.jls.yz.activities.HomeActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.DialogCallback;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.DataUtil;
import com.qs10000.jls.yz.utils.ExpressionInputFilter;

/**
 * 门店地址
 */

public class StageAddressFragment extends BaseFragment {

    private static final String TAG = "StageAddressFragment";
    private TextView tvNext;
    private EditText etAddrDetail;
    private LinearLayout layoutLocate;
    private TextView tvLocate;
    private StagePoiFragment staPOIFra;// 选取地址的点击事件后加载
    /**
     * Copied from the form on each next tap and written to DataUtil before the request is built.
     */
    private String addrDetail, addrLocate;
    /**
     * Sent as businessLicense. It stays empty when there are no arguments; if there are arguments
     * without that key, Bundle.getString gives null.
     */
    private String isUpload = "";
    private AuthenticationActivity aa;

    @Override
    protected int inflateView() {
        return R.layout.fragment_stage_addr;
    }

    @Override
    protected void initView(View view) {
        aa = (AuthenticationActivity) getActivity();
        initTitle("驿站地址");
        tvNext = view.findViewById(R.id.tv_fragment_stage_addr_next);
        etAddrDetail = view.findViewById(R.id.et_fragment_stage_addr_detail);
        etAddrDetail.setFilters(new InputFilter[]{new ExpressionInputFilter()});
        layoutLocate = view.findViewById(R.id.frag_stage_addr_layout_locate);
        tvLocate = view.findViewById(R.id.tv_fragment_stage_addr_locate);
        setOnclick(tvNext, layoutLocate);
        Bundle arguments = getArguments();
        if (arguments != null) {
            isUpload = arguments.getString("isUpload");
        }
    }

    /**
     * 重新加载页面
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing a fragment does not recreate its view, so the location label is
        // refreshed here whenever the fragment becomes visible. If DataUtil.addrLocate is empty,
        // the current label stays.
        if (!hidden) {
            try {
                addrLocate = DataUtil.addrLocate;
                Log.e(TAG, "onHiddenChanged:addr " + addrLocate);
                if (!TextUtils.isEmpty(addrLocate)) {
                    tvLocate.setText(DataUtil.addrLocate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_fragment_stage_addr_next:
                addrDetail = etAddrDetail.getText().toString();
                addrLocate = tvLocate.getText().toString();
                // A label still reading 点击定位 is treated the same as an empty location, so the user
                // must pick one first.
                if (TextUtils.isEmpty(addrDetail) || TextUtils.isEmpty(addrLocate) || addrLocate.equals("点击定位")) {
                    ToastUtils.showShort("地址不能为空");
                    return;
                }
                saveStageInfo();
                break;
            case R.id.frag_stage_addr_layout_locate:// 选取地址的点击事件
                // Created once and reused, so each visit shows the same picker instance.
                if (staPOIFra == null) {
                    staPOIFra = new StagePoiFragment();
                }
                aa.switchFragment(staPOIFra, true);
                break;
        }
    }

    private void saveStageInfo() {
        // The values are written to DataUtil first because the request below reads them back from
        // there.
        DataUtil.addrDetail = addrDetail;
        DataUtil.addrLocate = addrLocate;
        Log.e(TAG, "saveStageInfo: " + addrLocate+","+addrDetail);
        PostRequest<BaseBean> postRequest = OkGo.post(UrlConstant.MODIFY_USER_INFO);// 修改驿站接口
        // The four image fields are sent as the fixed value 1. Coordinates, precision, area code,
        // province and city come from DataUtil as they stand.
        postRequest.params(params)
                .params("addressArea", DataUtil.addrLocate)
                .params("addressDetail", DataUtil.addrDetail)
                .params("businessLicense", isUpload)
                .params("cardFrontImg", "1")
                .params("cardBackImg", "1")
                .params("cardImg", "1")
                .params("shopImg", "1")
                .params("lng", DataUtil.longitude)
                .params("lat", DataUtil.latitude)
                .params("highPrecision", DataUtil.high_precision)
                .params("areaCode", DataUtil.adCode)
                .params("province", DataUtil.province)
                .params("city", DataUtil.city)
                .params("type", "0");
        postRequest.execute(new DialogCallback<BaseBean>(BaseBean.class, getActivity()) {
            @Override
            public void onSuccess(Response<BaseBean> response) {
                BaseBean bean = response.body();
                if (bean != null) {
                    // Only status 1 is success. Any other status shows bean.msg and stays on this
                    // page.
                    if (bean.status == 1) {
                        com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext, "提交信息成功");
                        // Fired without waiting for an answer: its response is ignored and the
                        // activity finishes right after.
                        resolveImg();
                        Intent intent = new Intent();
                        // The intent is handed back through setResult, not started here. Its
                        // target class depends on whether the host's status is exam, and isDone
                        // true goes with it.
                        if ("exam".equals(aa.status)) {
                            intent.setClass(mContext, ExaminationResultActivity.class);
                        } else {
                            intent.setClass(mContext, HomeActivity.class);
                        }
                        intent.putExtra("isDone", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext, bean.msg);
                    }
                }
            }

            @Override
            public void onError(Response<BaseBean> response) {
                NetExceptionToast.netExceptionToast(response.getException(), mContext);
            }

            @Override
            public String setDialogMessage() {
                return "正在上传数据,请稍后...";
            }
        });
    }

    /**
     * 可以解析图片上传接口
     */
    private void resolveImg() {
        OkGo.<BaseBean>post(UrlConstant.RESOLVE_IMG).params(params)
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
            @Override
            public void onSuccess(Response<BaseBean> response) {
            }
        });
    }
}

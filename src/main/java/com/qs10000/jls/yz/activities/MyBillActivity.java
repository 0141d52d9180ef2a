/*
 * Loads the user's bill list from the server and shows it in a RecyclerView. initData posts the
 * RSA-encrypted user id and token and, on success, refills the `datas` list that the adapter was
 * built over. If the list comes back empty, a no-data placeholder is shown instead. On a request
 * error an error view appears, and tapping it calls initData again.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.adapter.MyBillAdapter;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.bean.BillInfoBean;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class MyBillActivity extends BaseActivity {
    private RecyclerView rv;
    private List<BillInfoBean.BillListBean> datas = new ArrayList<>();
    private MyBillAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bill);
        initTitle("账单");
        // The error view's retry click re-runs the same request, so a failed load can be repeated
        // without leaving the screen.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        initData();
        rv = findViewById(R.id.activity_bill_rv);
        // The adapter holds the same `datas` list instance, so later refills only need a
        // notifyDataSetChanged call rather than a new adapter.
        adapter = new MyBillAdapter(mContext, R.layout.layout_bill_item, datas);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
    }

    /**
     * Shows the loading view, then posts the encrypted credentials to GET_BILL, and hides the
     * loading view again in both callbacks.
     */
    private void initData() {
        showLoading();
        OkGo.<BillInfoBean>post(UrlConstant.GET_BILL)
                .params("userId", RSAUtils.encryptData(SPUtils.getUserID(this)))
                .params("token", RSAUtils.encryptData(SPUtils.getToken(this)))
                .execute(new JsonCallBack<BillInfoBean>(BillInfoBean.class) {
                    @Override
                    public void onSuccess(Response<BillInfoBean> response) {
                        hideErrorAndLoading();
                        // Clearing first keeps a retry from appending a second copy of the bills
                        // to the previous ones.
                        datas.clear();
                        if ((response.body()).data.billList.size() == 0 || (response.body()).data.billList.isEmpty()) {
                            showNoData(R.drawable.nonepackage,
                                    "这里一片荒土啥都没有");
                        } else {
                            datas.addAll((response.body()).data.billList);
                            Logger.i("账单数据：：" + datas.size());
                            adapter.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void onError(Response<BillInfoBean> response) {
                        super.onError(response);
                        hideErrorAndLoading();
                        // Shows the error view whose click listener, set in onCreate, calls
                        // initData again.
                        showError();
                    }
                });
    }
}

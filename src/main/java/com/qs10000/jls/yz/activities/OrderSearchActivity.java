/*
 * Runs an order search screen: the text typed in the search field is posted as packNo to
 * UrlConstant.ORDER_INFO one page at a time, and the results fill a RecyclerView inside a
 * SpringView that offers pull-to-refresh and load-more. The search action and onRefresh both reset
 * to page 1 and set isRefresh, so the next successful response replaces the list. onLoadmore
 * instead advances cur_page and appends. getListInfo, the retry handler and both SpringView
 * callbacks all share cur_page, max_page, isRefresh and the orders list.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.adapter.OrderSearchRecyclerViewAdapter;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.bean.OrderInfo;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderSearchActivity extends BaseActivity implements SpringView.OnFreshListener {

    public EditText et_order_search;
    public SpringView sv_order_search;
    public RecyclerView rv_order_search;
    /**
     * When true, the next successful response replaces the list instead of appending to it, and
     * the full-screen loading view is not shown; both response handlers set it back to false.
     */
    private boolean isRefresh = false;
    private OrderSearchRecyclerViewAdapter adapter;
    /**
     * The one list handed to the adapter; it is changed in place so notifyDataSetChanged shows the
     * new contents.
     */
    private List<OrderInfo.Order> orders = new ArrayList<OrderInfo.Order>();
    /**
     * Page number sent as pageNum; it is only ever reset to 1 or increased by onLoadmore.
     */
    private int cur_page = 1;
    /**
     * Last page reported by the server; it stays 0 until a non-empty successful response arrives.
     */
    private int max_page = 0;
    public LinearLayout ll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        initView();
    }

    private void initView() {
        initTitle("订单搜索");
        // Retry from the error view resends the request with whatever page and isRefresh value are
        // current.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                getListInfo();
            }
        });
        et_order_search = findViewById(R.id.et_order_search);
        et_order_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a query; returning false leaves the
                // editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(et_order_search);
                    if (TextUtils.isEmpty(et_order_search.getText().toString())) {
                        ToastUtils.showToast(mContext, "请输入搜索内容");
                    } else {
                        // A new search starts again at page 1 and replaces the old results.
                        isRefresh = true;
                        cur_page = 1;
                        getListInfo();
                    }
                }
                return false;
            }
        });
        sv_order_search = findViewById(R.id.sv_order_search);
        sv_order_search.setFooter(new DefaultFooter(mContext));
        sv_order_search.setType(SpringView.Type.FOLLOW);
        // This activity receives the SpringView's onRefresh and onLoadmore callbacks.
        sv_order_search.setListener(this);
        rv_order_search = findViewById(R.id.rv_order_search);
        rv_order_search.setLayoutManager(new LinearLayoutManager(mContext));
        ll = findViewById(R.id.ll_order_search);
    }

    /**
     * 订单详情接口
     */
    private void getListInfo() {
        // The loading view appears only for first loads, retries and load-more; search and
        // pull-to-refresh set isRefresh beforehand and so skip it.
        if (!isRefresh) {
            showLoading();
        }
        // The request is tagged with the activity, so it can be cancelled through OkGo by that
        // tag.
        OkGo.<OrderInfo>post(UrlConstant.ORDER_INFO)
                .tag(this)
                .params(params)
                .params("pageNum", cur_page)
                .params("packNo", et_order_search.getText().toString().trim())
                .execute(new JsonCallBack<OrderInfo>(OrderInfo.class) {
                    @Override
                    public void onSuccess(Response<OrderInfo> response) {
                        hideErrorAndLoading();
                        // Stops the refresh or load-more animation on every success, whichever
                        // branch follows.
                        sv_order_search.onFinishFreshAndLoad();
                        OrderInfo info = response.body();
                        if (info != null && info.data != null) {
                            // Results are shown only when cashDepositFlag is "1"; any other value
                            // brings up a deposit toast and the empty view.
                            if ("1".equals(info.data.cashDepositFlag)) {
                                // An empty page shows the no-data view and leaves orders
                                // unchanged, even when it is a load-more page.
                                if (info.data.orderSonDTOs == null || info.data.orderSonDTOs.size() == 0) {
                                    showNoData(R.drawable.nonepackage, "您还没有相关包裹");
                                } else {
                                    ll.setBackgroundResource(R.color.bg_f345);
                                    // Example: pages 1 and 2 with 10 orders each give a list of
                                    // 20; a pull-to-refresh then clears it back to the 10 on page
                                    // 1.
                                    if (isRefresh) {
                                        orders.clear();
                                    }
                                    orders.addAll(info.data.orderSonDTOs);
                                    // The adapter is built once over the shared list, or again if
                                    // the RecyclerView has none; later pages only need a notify.
                                    if (adapter == null || rv_order_search.getAdapter() == null) {
                                        adapter = new OrderSearchRecyclerViewAdapter(mContext, orders);
                                        rv_order_search.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    max_page = Integer.valueOf(info.data.maxPage);
                                }
                            } else {
                                ToastUtils.showToast(mContext, "您还没有缴纳押金");
                                showNoData(R.drawable.nonepackage, "您还没有相关包裹");
                            }
                        } else {
                            showNoData(R.drawable.nonepackage, "您还没有相关包裹");
                        }
                        isRefresh = false;
                    }

                    @Override
                    public void onError(Response<OrderInfo> response) {
                        // The flag is cleared on failure too, so a later load-more appends instead
                        // of replacing.
                        isRefresh = false;
                        sv_order_search.onFinishFreshAndLoad();
                        NetExceptionToast.netExceptionToast(response.getException(), mContext);
                        showError();
                    }
                });
    }

    @Override
    public void onRefresh() {
        cur_page = 1;
        isRefresh = true;
        getListInfo();
    }

    @Override
    public void onLoadmore() {
        // Example: with max_page 3, load-more fetches page 2, then page 3, then shows the no-more
        // toast; before any success, max_page 0 makes 1 < 0 false and sends straight to the toast.
        if (cur_page != 0 || max_page != 0) {
            if (cur_page < max_page) {
                cur_page += 1;
                getListInfo();
            } else {
                ToastUtils.showToast(mContext, "已经没有更多数据了");
                // No request is made on this branch, so the footer animation has to be stopped
                // here.
                sv_order_search.onFinishFreshAndLoad();
            }
        }
    }
}

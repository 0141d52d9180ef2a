/*
 * Shows a paged list of historical orders (type "3") in a RecyclerView wrapped by a SpringView
 * that provides pull-to-refresh and load-more. getListData posts the page in cur_page. A refresh
 * or a renewed visibility resets it to 1, and load-more advances it until it reaches max_page
 * taken from the last response. isRefresh and isLoadMore keep the full-screen loading view hidden
 * during gesture loads and decide whether a non-empty page replaces or extends the list. Both are
 * cleared after every response. Each non-empty page also updates the host activity's tab title
 * with the running order count.
 */
package com.qs10000.jls.yz.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.OrderHistoryActivity;
import com.qs10000.jls.yz.adapter.MyHistoryAdapter;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.bean.OrderInfo;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.ToastUtils;

import java.util.ArrayList;

public class HistoryFragment extends BaseFragment implements SpringView.OnFreshListener {

    private SpringView spv;
    private RecyclerView rv;
    private MyHistoryAdapter adapter;

    /**
     * 1-based page to request next; max_page stays 0 until a non-empty page reports maxPage.
     */
    private int cur_page = 1;
    private int max_page = 0;
    /**
     * Set by the SpringView callbacks and cleared in both onSuccess and onError.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    /**
     * Accumulates every loaded order only to count them for the title; the adapter gets its own
     * copy of each page.
     */
    private ArrayList<OrderInfo.Order> orders = new ArrayList<>();
    private ArrayList<OrderInfo.Order> list = new ArrayList<>();

    @Override
    protected int inflateView() {
        return R.layout.layout_fra_order_his;
    }

    /**
     * 0 until the fragment is first made visible.
     */
    private int flag = 0;

    @Override
    protected void initView(View view) {
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                // Retry requests the same cur_page that failed.
                getListData();
            }
        });
        spv = view.findViewById(R.id.sv_order_his);

        rv = view.findViewById(R.id.activity_order_history_rv);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new MyHistoryAdapter();
        rv.setAdapter(adapter);

        // The header is attached through the adapter, so it must be set again whenever the adapter
        // is replaced.
        setHeader(rv);
        spv.setHeader(new DefaultHeader(mContext));
        spv.setFooter(new DefaultFooter(mContext));
        spv.setType(SpringView.Type.FOLLOW);
        spv.setListener(this);

        getListData();
    }

    private ArrayList<OrderInfo.Order> generateData() {
        OrderInfo.Order order;
        for (int i = 0; i < 1; i++){
            order = new OrderInfo().new Order();
            order.profit = "1" + i;
            order.mainOrderId = "1816186498" + i;
            order.antipateFetchTimes = "151876481" + i;
            list.add(order);
        }
        list.clear();
        return list;
    }

    private void setHeader(RecyclerView recyclerView) {
        View headView= LayoutInflater.from(mContext).inflate(R.layout.item_header_his_layout,recyclerView,false);

        adapter.setHeaderView(headView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first visibility only sets flag, because initView already requests page 1; each
        // later visibility reloads from page 1.
        if (isVisibleToUser) {
            if (flag == 0){
                flag = 1;
                return;
            } else {
                flag = 1;
                cur_page = 1;
                getListData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getListData() {
        // Gesture loads show SpringView's own header or footer, so the full-screen loading view
        // appears only for initial, visibility and retry loads.
        if (!isRefresh && !isLoadMore) {
            showLoading();
        }
        OkGo.<OrderInfo>post(UrlConstant.ORDER_INFO_HISTORY)
                .tag(this)
                .params(params)
                .params("pageNum", cur_page)
                .params("type", "3")
                .execute(new JsonCallBack<OrderInfo>(OrderInfo.class) {
                    @Override
                    public void onSuccess(Response<OrderInfo> response) {
                        hideErrorAndLoading();
                        // Ends both the refresh and load-more animations whatever the page
                        // contained.
                        spv.onFinishFreshAndLoad();
                        OrderInfo orderInfo = response.body();
                        Logger.i("orderInfo:" + orderInfo.toString() + "," + (orderInfo == null) + ",," + (orderInfo.data == null));
                        if (orderInfo != null && orderInfo.data != null) {
                            if (orderInfo.data.orderSonDTOs != null && orderInfo.data.orderSonDTOs.size() != 0) {
                                // A refresh or a reload replaces the list only after a non-empty
                                // page arrives; an empty result leaves the old orders on screen.
                                if (!isLoadMore) {
                                    orders.clear();
                                    // A new adapter, since addDatas only appends.
                                    rv.setAdapter(adapter = new MyHistoryAdapter());
                                    setHeader(rv);
                                }
                                // The count grows across pages, so two pages of 10 orders put
                                // "(20)" in the title.
                                orders.addAll(orderInfo.data.orderSonDTOs);
                                Logger.i("订单数量" + orders.size());
                                ((OrderHistoryActivity) getActivity()).getChangeListener().changeTitle(0, "历史订单(" + orders.size() + ")");
                                // maxPage arrives as a string and is parsed on every non-empty
                                // page, so the load-more limit follows the latest response.
                                max_page = Integer.valueOf(orderInfo.data.maxPage);
                                // Passes a fresh copy of the page rather than the response's own
                                // list.
                                adapter.addDatas(new ArrayList<>(orderInfo.data.orderSonDTOs));
                            } else {
                                Logger.i("orders" + orders.size() + "," + (orders == null));
                            }
                        }
                        isRefresh = false;
                        isLoadMore = false;
                    }

                    @Override
                    public void onError(Response<OrderInfo> response) {
                        isRefresh = false;
                        isLoadMore = false;
                        spv.onFinishFreshAndLoad();
                        // Toasts the network exception, then shows the error view whose retry
                        // calls getListData again.
                        NetExceptionToast.netExceptionToast(response.getException(), mContext);
                        showError();
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Refresh restarts from page 1; the list is replaced only once a non-empty page arrives.
        cur_page = 1;
        isRefresh = true;
        getListData();
    }

    @Override
    public void onLoadmore() {
        if (cur_page == 0 && max_page == 0) return;
        // With max_page 3, two load-more gestures fetch pages 2 and 3; the next one toasts that
        // there is no more data and closes the footer.
        if (cur_page < max_page) {
            cur_page++;
            isLoadMore = true;
            getListData();
        } else {
            ToastUtils.showToast(mContext, "已经没有更多数据了");
            spv.onFinishFreshAndLoad();
        }
    }
}

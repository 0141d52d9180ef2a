/*
 * Shows completed and exception orders as two pager tabs built by MyHomeFragmentPagerAdapter in
 * "his" mode. Tab titles live in listHis, start at a count of 0 and are rewritten through
 * changeTitle callbacks. The search icon in the title reveals a search bar; the keyboard's search
 * action posts a package number, switches to the first tab and shows matches in the activity's own
 * RecyclerView. initOrder, driven by onRefresh and onLoadmore, pages through the same history
 * endpoint with cur_page and max_page. isRefresh and isLoadMore decide whether results replace or
 * extend orders and whether the full-screen loading view appears.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.liaoinstan.springview.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.Interface.HometitleChangeListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.adapter.MyHomeFragmentPagerAdapter;
import com.qs10000.jls.yz.adapter.MyOrderHisAdapter;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.bean.OrderInfo;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.ExpressionInputFilter;
import com.qs10000.jls.yz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

//已完成和异常单的界面
public class OrderHistoryActivity extends BaseActivity implements SpringView.OnFreshListener, HometitleChangeListener {
    //原有的控件不用，只用下面的viewpager加载fragment 区分已完成和异常单

    private RecyclerView rv;
    /**
     * Pages count from 1: onRefresh resets to 1 and onLoadmore advances while below max_page.
     */
    private int cur_page = 1;
    /**
     * Zero until a successful page load sets it from maxPage, so an earlier load-more takes the
     * no-more-data branch (1 < 0 is false).
     */
    private int max_page = 0;
    private SpringView svOrder;
    /**
     * Both flags are set just before initOrder and cleared after either outcome; the full loading
     * view appears only when both are false.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private List<OrderInfo.Order> orders = new ArrayList<>();
    private RelativeLayout layoutSearch;
    private EditText etSearch;
    private TextView tvCancel;
    private ViewPager vp;
    private SlidingTabLayout stl;
    /**
     * Index of the tab last chosen in the tab strip, 0 at start; changeTitle re-selects it when
     * that tab's title changes.
     */
    private int positionCurr;
    private MyHomeFragmentPagerAdapter adapter;
    private HometitleChangeListener changeListener;
    /**
     * Two titles, history first and exceptions second; the adapter receives this list and the
     * title callbacks replace entries by position.
     */
    private List<String> listHis= new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        initTitle("已完成/异常单", R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutSearch.setVisibility(View.VISIBLE);
            }
        });
        initView();
        setHomeTitleChangeListener(this);
    }

    private void setHomeTitleChangeListener(HometitleChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Returns the registered listener, which is this activity once onCreate has run, or null
     * before that.
     */
    public HometitleChangeListener getChangeListener() {
        if (changeListener != null)
            return changeListener;
        else
            return null;
    }

    private void initView() {
        vp = findViewById(R.id.order_his_vp);
        stl = findViewById(R.id.order_his_stl);
        findViewById(R.id.view_line).setVisibility(View.GONE);
        // A limit of 2 covers both pages, so neither tab's fragment is destroyed when switching
        // tabs.
        vp.setOffscreenPageLimit(2);
        listHis.add("历史订单" + "(" + 0 + ")");
        listHis.add("异常单" + "(" + 0 + ")");

        adapter = new MyHomeFragmentPagerAdapter(getSupportFragmentManager(), "his",null,listHis,listener);
        vp.setAdapter(adapter);
        stl.setViewPager(vp);
        // Only a real tab selection updates positionCurr; reselecting a tab does nothing.
        stl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                positionCurr = position;
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        layoutSearch = findViewById(R.id.activity_order_history_layout);
        etSearch = findViewById(R.id.et_order_his_keyword);
        etSearch.setFilters(new InputFilter[]{new ExpressionInputFilter()});
        tvCancel = findViewById(R.id.tv_order_history_cancel);

        // Returning false leaves the action unconsumed, so the editor can still apply its default
        // handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //判断是否是搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    //隐藏软键盘
                    KeyboardUtils.hideSoftInput(etSearch);

                    // Only empty text triggers the prompt; otherwise the trimmed text is sent as
                    // the package number.
                    if (TextUtils.isEmpty(etSearch.getText().toString())) {
                        ToastUtils.showToast(mContext, "请输入搜索内容");
                    } else {
                        searchPoi(etSearch.getText().toString().trim());
                    }
                }
                return false;
            }

        });
        setOnclick(tvCancel);
    }


    private void search() {
    }

    /**
     * Shows the matches in the history tab's list and its loading and no-data panel.
     */
    private void searchPoi(String packNo) {
        // Moves to the first (history) tab and sets up the loading view before the request, so the
        // spinner covers the search.
        vp.setCurrentItem(0);
        initErrorAndLoading(null);
        showLoading();
        OkGo.<OrderInfo>post(UrlConstant.ORDER_INFO_HISTORY)
                .params(params)
                .params("packNo", packNo)
                .execute(new JsonCallBack<OrderInfo>(OrderInfo.class) {
                    @Override
                    public void onSuccess(Response<OrderInfo> response) {
                        hideErrorAndLoading();
                        OrderInfo info = response.body();
                        // With no matches the no-package panel shows and the list stays as it was;
                        // otherwise the results replace orders and a new adapter is attached on
                        // each search.
                        if (info.data.orderSonDTOs == null || info.data.orderSonDTOs.size() == 0) {
                            Logger.i("没有包裹");
                            showNoData(R.drawable.nonepackage, "您还没有相关包裹");
                        } else {
                            orders.clear();
                            orders.addAll(info.data.orderSonDTOs);
                            rv = findViewById(R.id.activity_order_history_rv);
                            rv.setAdapter(new MyOrderHisAdapter(mContext, R.layout.item_rv_completed, orders));
                        }
                    }

                    @Override
                    public void onError(Response<OrderInfo> response) {
                        // After the base handling, only the loading view is hidden; no error panel
                        // is shown for a failed search.
                        super.onError(response);
                        hideErrorAndLoading();
                    }
                });

    }

    private void initOrder() {
        // The full-screen loading view is only for the first load; refresh and load-more use the
        // pull view's own indicator, which onFinishFreshAndLoad ends in both callbacks.
        if (!isRefresh && !isLoadMore)
            showLoading();

        // Tagging with the activity lets OkGo cancel this request by that tag.
        OkGo.<OrderInfo>post(UrlConstant.ORDER_INFO_HISTORY)
                .tag(this)
                .params(params)
                .params("pageNum", cur_page)
                .params("type", "3")
                .execute(new JsonCallBack<OrderInfo>(OrderInfo.class) {
                    @Override
                    public void onSuccess(Response<OrderInfo> response) {
                        hideErrorAndLoading();
                        svOrder.onFinishFreshAndLoad();
                        OrderInfo info = response.body();
                        if (info != null ) {
                            if (info.data != null) {
                                if (info.data.orderSonDTOs == null || info.data.orderSonDTOs.size() == 0) {
                                    showNoData(R.drawable.nonepackage, "您还没有相关包裹");
                                } else {
                                    // A refresh drops the old orders first; a load-more appends,
                                    // so page 2 is added after page 1's orders.
                                    if (isRefresh)
                                        orders.clear();
                                    orders.addAll(info.data.orderSonDTOs);
                                    Logger.i("订单数量" + orders.size());
                                    // maxPage arrives as text and is parsed here; it sets the
                                    // bound that onLoadmore checks.
                                    max_page = Integer.valueOf(info.data.maxPage);
                                    adapter.notifyDataSetChanged();
                                }
                            }else {
                                showNoData(R.drawable.nonepackage, "您还没有相关包裹");
                            }
                        } else {

                            showNoData(R.drawable.nonepackage, "您还没有相关包裹");
                        }
                        isRefresh = false;
                        isLoadMore = false;
                    }

                    @Override
                    public void onError(Response<OrderInfo> response) {
                        isRefresh = false;
                        isLoadMore = false;
                        svOrder.onFinishFreshAndLoad();
                        NetExceptionToast.netExceptionToast(response.getException(), mContext);
                        showError();
                    }
                });

    }

    @Override
    public void onRefresh() {
        cur_page = 1;
        isRefresh = true;
        initOrder();

    }

    @Override
    public void onLoadmore() {
        if (cur_page == 0 && max_page == 0) {

        } else {
            // With max_page 3, successive calls move cur_page from 1 to 2 to 3; the next call
            // shows the no-more-data toast and closes the footer.
            if (cur_page < max_page) {
                cur_page++;
                isLoadMore = true;
                initOrder();
            } else {
                ToastUtils.showToast(mContext, "已经没有更多数据了");
                svOrder.onFinishFreshAndLoad();
            }
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_order_history_cancel:
                layoutSearch.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Handed to the pager adapter; it overwrites the title at that position and refreshes the
     * adapter without the null check that the activity's own changeTitle makes.
     */
    private HometitleChangeListener listener = new HometitleChangeListener() {
        @Override
        public void changeTitle(int position, String content) {
            listHis.set(position,content);
            adapter.notifyDataSetChanged();
        }
    };


    @Override
    public void changeTitle(int position, String content) {
        // A null title is ignored; otherwise the entry is replaced, the current tab is re-selected
        // if it is the one renamed, and the tab strip redraws its titles.
        if (content != null){
            listHis.set(position,content);
            Logger.i("listitle:"+listHis.size()+","+listHis.toString());

            if (position == positionCurr)
                stl.setCurrentTab(positionCurr);
            stl.notifyDataSetChanged();

            }
    }
}

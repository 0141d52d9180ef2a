/*
 * Shows a station's parcels waiting for handover, or, when the account cannot take orders, a
 * status panel saying why: under review, not open for business, rejected or not certified.
 * getListInfo posts a paged request. Its callback either fills the shared orders list that
 * RecycleViewAdapter reads, or hands the server's status to initVerti, which swaps in the panel.
 * Pull-to-refresh, load-more, becoming visible, the error retry, a tap on the review image,
 * business-status broadcasts and a successful openDoor all call it. The fields cur_page, max_page,
 * isRefresh, isLoadMore and flag are shared between those triggers and the callback, and they
 * decide whether a result replaces the list or extends it.
 */
package com.qs10000.jls.yz.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.bumptech.glide.Glide;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.AuthenticationActivity;
import com.qs10000.jls.yz.activities.CustomerServiceActivity;
import com.qs10000.jls.yz.activities.HomeActivity;
import com.qs10000.jls.yz.activities.ImageViewPagerActivity;
import com.qs10000.jls.yz.activities.InfoAuthenticationActivity;
import com.qs10000.jls.yz.activities.MyPocketActivity;
import com.qs10000.jls.yz.activities.QuickHandoverActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.bean.OrderInfo;
import com.qs10000.jls.yz.broadcastreceiver.IsBusinessBroadCastReceiver;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.DataUtil;
import com.qs10000.jls.yz.utils.PopupWindowUtils;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the SpringView listener for pull gestures and as the IsBusinessStatus callback handed to
 * the broadcast receiver.
 */
public class UnTakeFragment extends BaseFragment implements SpringView.OnFreshListener, IsBusinessBroadCastReceiver.IsBusinessStatus {


    /*------------------------------------失败后---------------------------------*/
    private boolean isAuthentication = true;//false说明未认证

    private LinearLayout layoutFragment;//fragment
    private ImageView ivFailed;//失败后图标
    private TextView tvFailedTip;//失败后提示语
    private TextView tvForReason;//为什么
    private RelativeLayout layoutFailed;//下半部分
    private TextView tvConcact;//联系我们
    /**
     * Set true for status "1" and false for "2" and "3"; status "0" leaves it as it was. It
     * decides whether the panel's action text opens the business popup.
     */
    private boolean isSuc = false;//true说明是能营业 然后可以打开营业

    /**
     * Starts at "-1" and becomes "0" once the review panel is drawn, so initVerti can tell when
     * the account leaves review.
     */
    private String userStatus = "-1";
    /**
     * Filled from responseContent before initVerti runs, then passed to InfoAuthenticationActivity
     * under the key "reason".
     */
    private String reason = "";//审核失败的原因
    /*-----------------------------------------------------------------------------*/

    /*---------------------------------------列表-------------------------------------*/
    private RecyclerView rv;
    /**
     * The adapter reads this list directly, so every change to it must be followed by a notify or
     * a new adapter.
     */
    private List<OrderInfo.Order> orders;
    private RecycleViewAdapter adapter;

    private LinearLayout layoutBottom;
    private LinearLayout layoutClick;
    private ImageView ivBottom;
    private TextView tvBottom;

    public SpringView sv_homepage;
    /**
     * Cleared back to 0 only when a non-empty page arrives; an empty result leaves it at 1.
     */
    private int flag = 0; //默认为0  1表示fragment变为可见 需要清空列表后重新加载


    /*--------------------------------------分页-------------------------------------*/
    private int cur_page = 1;
    /**
     * Stays 0 until the first non-empty page supplies maxPage, so load-more before that only shows
     * the no-more toast.
     */
    private int max_page = 0;
    /**
     * Both flags are set by the pull gestures, suppress the full-screen loading view, and are
     * cleared in both network callbacks.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;


    /*---------------------------------------广播----------------------------*/
    private IsBusinessBroadCastReceiver receiver;
    private PopupWindow popupWindow;
    /**
     * Set before openDoor runs and cleared in both of its callbacks, so taps made while the
     * request is in flight are ignored.
     */
    private boolean isOpenDoorClick = false;//防止快速点击开门

    /*---------------------------------------系统功能------------------------*/
    private IntentFilter intentfilter;

    public UnTakeFragment() {
        // Created once per fragment instance, so it outlives each view; initView clears it to drop
        // rows from an earlier view.
        orders = new ArrayList<>();
    }

    @Override
    protected void initView(View view) {
        // The error view's retry reloads the current cur_page.
        initErrorAndLoading(view, new BaseFragment.OnErrorListener() {
            @Override
            public void onClick() {
                getListInfo();
            }
        });

        orders.clear();

        /*-------------------------------失败------------------------------------*/
        layoutFailed = view.findViewById(R.id.activity_home_discenter_layout_failed);
        ivFailed = view.findViewById(R.id.activity_home_discenter_iv_failed);
        tvConcact = view.findViewById(R.id.activity_home_discenter_tv_failed_concact_us);
        tvForReason = view.findViewById(R.id.activity_home_discenter_tv_failed_look);
        tvFailedTip = view.findViewById(R.id.activity_home_discenter_tv_failed_tip);


        /*-----------------------------------列表---------------------------------*/
        rv = view.findViewById(R.id.rv_ongoing_order);
        rv.setLayoutManager(new LinearLayoutManager(mContext));

        layoutFragment = view.findViewById(R.id.home_fragment);
        layoutBottom = view.findViewById(R.id.fra_layout_bottom);
        layoutClick = view.findViewById(R.id.fra_layout_click);
        ivBottom = view.findViewById(R.id.fra_img_bottom);
        tvBottom = view.findViewById(R.id.fra_text_bottom);

        sv_homepage = view.findViewById(R.id.sv_homepage);
        sv_homepage.setHeader(new DefaultHeader(mContext));
        sv_homepage.setFooter(new DefaultFooter(mContext));
        sv_homepage.setType(SpringView.Type.FOLLOW);
        // Routes pull-down to onRefresh and pull-up to onLoadmore.
        sv_homepage.setListener(this);

        tvBottom.setText("快速交接");
        ivBottom.setImageResource(R.drawable.icon_quick_qr);


        // These are the three views whose ids the onClick switch handles.
        setOnclick(tvConcact, tvForReason, layoutClick);

        intentfilter = new IntentFilter();
        // Only broadcasts with this exact action reach the receiver; the receiver then calls
        // onBusinessChange on this fragment.
        intentfilter.addAction("com.yz.isbusiness");
        receiver = new IsBusinessBroadCastReceiver();
        receiver.setIsBusinessStatus(this);
        // The receiver is registered on the host activity, so it listens for "com.yz.isbusiness"
        // broadcasts through the activity's context, until onDestroyView.
        getActivity().registerReceiver(receiver, intentfilter);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible it reloads page 1 and sets flag so the result
        // replaces the list.
        if (isVisibleToUser) {
            // Each time the fragment becomes visible, the first page is reloaded and marked to
            // replace the list.
            flag = 1;
            cur_page = 1;
            getListInfo();
        }
    }

    /**
     * 获取列表数据
     */
    private void getListInfo() {
        // Pull gestures already show the SpringView spinner, so only plain loads (first view,
        // visibility, retry, status changes) show the loading view.
        if (!isRefresh && !isLoadMore)
            showLoading();
        // The request is tagged with this fragment, and the pageNum parameter follows cur_page, so
        // load-more fetches the next page.
        OkGo.<OrderInfo>post(UrlConstant.ORDER_INFO)
                .tag(this)
                .params(params)
                .params("pageNum", cur_page)
                .params("type", "2")
                .execute(new JsonCallBack<OrderInfo>(OrderInfo.class) {
            @Override
            public void onSuccess(Response<OrderInfo> response) {
                // Loading and error views are hidden and the spinner is stopped before any branch
                // runs, so every successful reply ends the gesture.
                hideErrorAndLoading();
                sv_homepage.onFinishFreshAndLoad();
                OrderInfo info = response.body();
                if (info != null && info.data != null) {
                    // A doBusiness other than "1" leads to the status panel, not the list.
                    if ("1".equals(info.data.doBusiness)) {//可以营业 doBusiness用1表示能营业
                        SPUtils.setBusiness("1",mContext);//存起来
                        // Without a cashDepositFlag of "1" the list is not shown, even if orders
                        // came back.
                        if ("1".equals(info.data.cashDepositFlag)) {
                            if (info.data.orderSonDTOs != null && info.data.orderSonDTOs.size() != 0) {
                                // Refresh or visibility replaces the list; load-more appends to
                                // it. Example: 10 rows shown, then page 2 brings 5, giving 15. A
                                // refresh bringing 5 leaves 5.
                                if (isRefresh || flag == 1) {
                                    orders.clear();
                                    flag = 0;
                                }
                                orders.addAll(info.data.orderSonDTOs);
                                layoutFailed.setVisibility(View.GONE);
                                rv.setVisibility(View.VISIBLE);
                                sv_homepage.setVisibility(View.VISIBLE);
                                layoutBottom.setVisibility(View.VISIBLE);
                                // The first non-empty reply creates the adapter; after that a
                                // notify is enough because the adapter reads orders directly.
                                if (adapter != null && rv.getAdapter() != null) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    rv.setAdapter(adapter = new RecycleViewAdapter());
                                }
                                ((HomeActivity) getActivity()).getHomeTitleChangeListener().changeTitle(1, "待交接(" + orders.size() + ")");
                                // maxPage must be a decimal string, or Integer.valueOf throws
                                // NumberFormatException inside the callback.
                                max_page = Integer.valueOf(info.data.maxPage);
                            } else {
                                ((HomeActivity) getActivity()).getHomeTitleChangeListener().changeTitle(1, "待交接(0)");
                                layoutBottom.setVisibility(View.GONE);
                                showNoData(R.drawable.nonepackage,"您还没有相关包裹");
                            }
                        }else {
                            ToastUtils.showToast(mContext,"您还没有缴纳押金");
                            showNoData(R.drawable.nonepackage,"您还没有相关包裹");
                        }
                    } else {
                        // The reason is stored before the panel is drawn, so a later "查看原因" tap
                        // can pass it on.
                        reason = info.data.responseContent;
                        initVerti(info.data.dataFlag);
                        SPUtils.setBusiness("0",mContext);//存起来
                    }
                } else {
                    showNoData(R.drawable.nonepackage,"您还没有相关包裹");
                }

                // Cleared only after the branches, because the replace-or-append check above reads
                // isRefresh.
                isRefresh = false;
                isLoadMore = false;
            }

            @Override
            public void onError(Response<OrderInfo> response) {
                isRefresh = false;
                isLoadMore = false;
                sv_homepage.onFinishFreshAndLoad();
                NetExceptionToast.netExceptionToast(response.getException(), mContext);
                showError();
            }
        });

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fra_layout_click://快速交接
                readyGo(QuickHandoverActivity.class);
                break;
            case R.id.activity_home_discenter_tv_failed_look://立即营业和去查看
                // After status "1" the action opens the business popup; otherwise it opens the
                // reason screen or the certification screen.
                if (isSuc) {//说明是要打开营业
                    showPopupWindow(1);
                } else {//查看原因或去认证
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if (isAuthentication) {//已提交认证 查看未通过原因
                        intent.setClass(mContext, InfoAuthenticationActivity.class);
                        bundle.putString("reason", reason);
                        intent.putExtras(bundle);
                        // Started through the activity, so results for request codes 200 and 500
                        // are delivered to the host activity's onActivityResult.
                        getActivity().startActivityForResult(intent, 200);
                    } else {
                        intent.setClass(mContext, AuthenticationActivity.class);
                        bundle.putString("status_auth", "home");
                        intent.putExtras(bundle);
                        getActivity().startActivityForResult(intent, 500);
                    }
                }
                break;

            case R.id.activity_home_discenter_tv_failed_concact_us://联系我们
                readyGo(CustomerServiceActivity.class);
                break;

            default:
                break;
        }
    }


    /**
     * 对弹窗进行判断
     */
    private void showPopupWindow(int type) {
        // A fresh helper is built per call and anchored on ivFailed. Type 1 opens business, type 2
        // is a call dialog whose buttons only dismiss, and type 3 is the deposit prompt. Any other
        // type shows nothing.
        final PopupWindowUtils popupWindowUtils = new PopupWindowUtils();

        if (type == 1) {//营业
            popupWindowUtils.createType2(ivFailed, "立即营业", "", "取消", "开启", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindowUtils.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindowUtils.dismiss();
                            // Dismisses first, then sends at most one request until openDoor's
                            // callback clears the guard.
                            if (!isOpenDoorClick) {
                                isOpenDoorClick = true;
                                openDoor();
                            }

                        }
                    }
            );
        } else if (type == 2) {//拨号
            popupWindowUtils.createType2(ivFailed, "拨打电话", "000-0000-0000", "取消", "呼叫", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindowUtils.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindowUtils.dismiss();
                        }
                    }
            );
        } else if (type == 3) {//未交押金
            popupWindowUtils.createType2(ivFailed, "未交押金", "您还未交押金，暂不能接单，请先交纳押金。", "取消", "交押金", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindowUtils.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到我的钱包
                            readyGo(MyPocketActivity.class);
                            popupWindowUtils.dismiss();
                        }
                    }
            );
        }


    }


    private void openDoor() {
        // userId, token and the flag value "1" are each encrypted with RSAUtils before being
        // posted.
        OkGo.<BaseBean>post(UrlConstant.IS_BUSINESS)
                .params("userId", RSAUtils.encryptData(SPUtils.getUserID(mContext)))
                .params("token", RSAUtils.encryptData(SPUtils.getToken(mContext)))
                .params("flag", RSAUtils.encryptData("1"))
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
            @Override
            public void onSuccess(Response<BaseBean> response) {
                isOpenDoorClick = false;
                // On status 1 it reloads the list, updates the in-memory and stored business flag
                // to "1", and tells HomeActivity to refresh its status.
                if (response.body().status == 1) {
                    getListInfo();
                    com.blankj.utilcode.util.ToastUtils.showShort(response.body().msg);
                    DataUtil.isBusiness = "1";
                    SPUtils.setBusiness("1",mContext);
                    ((HomeActivity) getActivity()).getChangeStatusListener().changeStatus();
                } else {
                    // Code 504 shows the deposit popup (type 3); any other failure only shows the
                    // server's message.
                    if (response.body().code == 504) {
                        showPopupWindow(3);//未交押金
                    } else {
                        com.blankj.utilcode.util.ToastUtils.showShort(response.body().msg);
                    }
                }
            }

            @Override
            public void onError(Response<BaseBean> response) {
                // A network error only releases the guard; no message is shown.
                isOpenDoorClick = false;
            }
        });
    }



    /**
     * 根据营业状态控制显示
     *
     * @param status 状态
     */
    private void initVerti(@NonNull String status) {
        Logger.i("unTake::" + status);
        // Each call resets certification and hides the list, spring view and bottom bar before
        // choosing a panel.
        isAuthentication = true;
        rv.setVisibility(View.GONE);
        sv_homepage.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.GONE);

        // When leaving review, the new status is stored and HomeActivity is asked to update, and
        // no panel is drawn on this call. Example: "0" then "1" sets userStatus to "1" and
        // returns.
        if (userStatus.equals("0") && !userStatus.equals(status)){
            userStatus  = status;
            ((HomeActivity) getActivity()).getChangeStatusListener().changeStatus();
            return;
        }

        switch (status) {
//            0-营业审核中
//            1-未营业
//            2-未通过
//            3-未认证
            case "0": {
                // Remembered so the next call can detect leaving review.
                userStatus = "0";
                layoutFailed.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.review).into(ivFailed);
                tvFailedTip.setText(new SpanUtils()
                        .appendLine("您的信息正在审核，无法接单")
                        .setForegroundColor(ContextCompat.getColor(mContext, R.color.text_4f))
                        .appendLine("请点击图片刷新")
                        .setForegroundColor(ContextCompat.getColor(mContext, R.color.text_ad))
                        .create());
                tvForReason.setVisibility(View.INVISIBLE);
                // While under review, tapping the image queries the server again.
                ivFailed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListInfo();
                    }
                });
                break;
            }
            case "1": {
                layoutFailed.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.open).into(ivFailed);
                tvFailedTip.setText("您还没有开启营业,无法接单");
                tvForReason.setVisibility(View.VISIBLE);
                tvForReason.setText("立即营业");
                // Makes the "立即营业" action open the business popup.
                isSuc = true;
                tvConcact.setVisibility(View.INVISIBLE);
                break;
            }
            case "2": {
                layoutFailed.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.nopass).into(ivFailed);
                tvFailedTip.setText("您的审核未通过");
                tvForReason.setVisibility(View.VISIBLE);
                isSuc = false;
                tvForReason.setText("查看原因");
                break;
            }
            case "3": {//未认证
                // Sends the "去认证" action to AuthenticationActivity instead of the reason screen.
                isAuthentication = false;
                layoutFailed.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.nopass).into(ivFailed);
                tvFailedTip.setText("请先完善驿站认证信息");
                tvForReason.setVisibility(View.VISIBLE);
                isSuc = false;
                tvForReason.setText("去认证");
                break;
            }
            // An unknown status only hides the list views and draws no panel.
            default:
                break;
        }
    }


    @Override
    protected int inflateView() {
        return R.layout.layout_fragment_diatrib_center;
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1 and marks the result to replace the list.
        cur_page = 1;
        isRefresh = true;
        getListInfo();
    }

    @Override
    public void onLoadmore() {
        // Example: cur_page 2 and max_page 3 requests page 3. At cur_page 3 it shows the no-more
        // toast and stops the footer spinner.
        if (cur_page == 0 && max_page == 0)
            return;
        if (cur_page < max_page) {
            cur_page++;
            isLoadMore = true;
            getListInfo();
        } else {
            ToastUtils.showToast(mContext, "已经没有更多数据了");
            sv_homepage.onFinishFreshAndLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initView registers the receiver with each new view, so each one is let go here.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onBusinessChange(int status) {
        // Only statuses 0 and 1 reload the list; other values are ignored.
        if(status == 0 || status ==1){
            getListInfo();
        }
    }

    /**
     * Binds rows straight from the fragment's orders list, so its contents always match that list.
     */
    private class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rv_ongoing_order, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // A placeholder shows while the order image loads or if none is given.
            GlideApp.with(mContext).load(orders.get(position).goodsInfoImg).placeholder(R.drawable.zhanwei_icon).into(holder.iv);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> list = new ArrayList<>();
                    Bundle bundle = new Bundle();
                    // The position is read again at tap time, because the bound position can be
                    // out of date after the list changes. An empty URL adds nothing, so no viewer
                    // opens.
                    if (!TextUtils.isEmpty(orders.get(holder.getAdapterPosition()).goodsInfoImg))
                        list.add(orders.get(holder.getAdapterPosition()).goodsInfoImg);
                    bundle.putStringArrayList("img", list);
                    if (list.size() > 0)
                        readyGo(ImageViewPagerActivity.class, bundle);

                }
            });
            holder.tv_status.setText("待交接");

            // concat needs a non-null mainOrderId, or binding throws NullPointerException.
            holder.tv_time.setText("包裹码: ".concat(orders.get(position).mainOrderId));
            // The profit text is appended between a label and a unit and styled enlarged, bold and
            // coloured.
            holder.tv_money.setText(new SpanUtils()
                    .append("收益 : ")
                    .append(orders.get(position).profit)
                    .setFontSize(30, true)
                    .setBold()
                    .setForegroundColor(ContextCompat.getColor(mContext, R.color.text_253))
                    .append("元").create()
            );

        }


        @Override
        public int getItemCount() {
            return orders.size();
        }


        /**
         * Looks up the row's views once when it is inflated, so binding does not search the view
         * tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_status, tv_time, tv_money, tv_index,tv_id;
            ImageView iv;
            Button bt;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_status = itemView.findViewById(R.id.tv_item_rv_ongoing_status);
                tv_time = itemView.findViewById(R.id.tv_item_rv_ongoing_time);
                tv_money = itemView.findViewById(R.id.tv_item_rv_ongoing_money);
                tv_index = itemView.findViewById(R.id.tv_item_rv_ongoing_index);
                iv = itemView.findViewById(R.id.iv_item_rv_ongoing);
            }
        }
    }
}

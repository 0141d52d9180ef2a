/*
 * Shows a paged list of parcels waiting to be received, or a status panel when the account cannot
 * take orders yet. getListInfo posts a page request with type "1" and, from the reply's
 * doBusiness, cashDepositFlag and dataFlag, chooses between filling the list, an empty state and
 * initVerti's panel. Pull-to-refresh, load-more, onResume, later visibility hints and two
 * broadcasts all lead back to getListInfo. The page counters, the isRefresh/isLoadMore flags and
 * the shared orders list carry state between calls. Both receivers are registered in initView and
 * unregistered in onDestroyView.
 */
package com.qs10000.jls.yz.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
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
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.AuthenticationActivity;
import com.qs10000.jls.yz.activities.CustomerServiceActivity;
import com.qs10000.jls.yz.activities.HomeActivity;
import com.qs10000.jls.yz.activities.ImageViewPagerActivity;
import com.qs10000.jls.yz.activities.InfoAuthenticationActivity;
import com.qs10000.jls.yz.activities.MyPocketActivity;
import com.qs10000.jls.yz.activities.ScanQRCodeActivity;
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
 * Handles the SpringView pull and load-more callbacks itself, and takes business-state changes
 * from IsBusinessBroadCastReceiver through onBusinessChange.
 */
public class UnGetFragment extends BaseFragment implements SpringView.OnFreshListener,IsBusinessBroadCastReceiver.IsBusinessStatus{

    private RecyclerView rv;
    private RelativeLayout layoutFailed,layoutNonePacka;
    public SpringView sv_homepage,sv_homepage_fail;
    private TextView tvConcact;
    private boolean isSuc=false,isAuthentication = true;
    private TextView tvForReason,tvFailedTip;
    private LinearLayout layoutFragment;
    private LinearLayout layoutBottom,layoutClick;
    private TextView tvBottom;
    private ImageView ivBottom;
    private RecycleViewAdapter adapter;
    /**
     * Last dataFlag drawn by initVerti. It starts at "-1", so the early-return branch there, which
     * needs a stored "0", cannot fire on the first call.
     */
    private String userStatus = "-1";
    private RelativeLayout layoutSuc,layoutNo;
    private ImageView ivFailed;
    private int type;
    public MyBroadcast myBroadcast;
    private String reason = "";//认证失败原因
    private PopupWindow popupWindow;
    /**
     * cur_page is the 1-based pageNum sent with each request. max_page is copied from the reply's
     * maxPage, and only when a non-empty page arrives.
     */
    private int cur_page = 1,max_page=0;
    /**
     * Set just before getListInfo by the pull callbacks. They hide the full-screen loader, choose
     * between replacing and appending the orders, and are cleared again in both the success and
     * the error callback.
     */
    private boolean isRefresh = false,isLoadMore = false;
    /**
     * Backing data for RecycleViewAdapter, which reads it by index. Any change must be followed by
     * notifyDataSetChanged.
     */
    private List<OrderInfo.Order> orders = new ArrayList<>();
    private IntentFilter intentfilter;
    private IsBusinessBroadCastReceiver receiver;

    @Override
    protected int inflateView() {
        return R.layout.layout_fragment_diatrib_center;
    }

    @Override
    protected void initView(View view) {
        Logger.i("unGet : initView 3");
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                getListInfo();
            }
        });

        // Registered on mContext and unregistered on mContext in onDestroyView. Each view creation
        // therefore registers exactly one instance.
        myBroadcast = new MyBroadcast();
        mContext.registerReceiver(myBroadcast, new IntentFilter("HomePage_UnGet_Refresh"));
        // The list field outlives a destroyed view, so it is emptied when a new view is built to
        // avoid showing stale rows.
        orders.clear();

        layoutFailed = view.findViewById(R.id.activity_home_discenter_layout_failed);
        ivFailed = view.findViewById(R.id.activity_home_discenter_iv_failed);
        tvConcact = view.findViewById(R.id.activity_home_discenter_tv_failed_concact_us);
        tvForReason = view.findViewById(R.id.activity_home_discenter_tv_failed_look);
        tvFailedTip = view.findViewById(R.id.activity_home_discenter_tv_failed_tip);
        layoutFragment = view.findViewById(R.id.home_fragment);
        layoutBottom = view.findViewById(R.id.fra_layout_bottom);
        tvBottom = view.findViewById(R.id.fra_text_bottom);
        layoutClick = view.findViewById(R.id.fra_layout_click);
        ivBottom = view.findViewById(R.id.fra_img_bottom);
        rv = view.findViewById(R.id.rv_ongoing_order);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        sv_homepage = view.findViewById(R.id.sv_homepage);
        sv_homepage.setHeader(new DefaultHeader(mContext));
        sv_homepage.setFooter(new DefaultFooter(mContext));
        sv_homepage.setType(SpringView.Type.FOLLOW);
        // Pull-down calls onRefresh and pull-up calls onLoadmore on this fragment.
        sv_homepage.setListener(this);

        tvBottom.setText("扫码收件");
        ivBottom.setImageResource(R.drawable.scan);

        // Clicks on these three views reach the onClick override below.
        setOnclick(tvConcact, tvForReason,layoutClick);
        //营业状态变化的广播
        intentfilter = new IntentFilter();
        intentfilter.addAction("com.yz.isbusiness");
        receiver = new IsBusinessBroadCastReceiver();
        receiver.setIsBusinessStatus(this);
        // Registered on the host activity and released in onDestroyView, where the null check
        // keeps it from being unregistered twice.
        getActivity().registerReceiver(receiver, intentfilter);
    }

    /**
     * 0 until the fragment first becomes visible, then 1 for good. getListInfo also reads it: at
     * 1, a non-load-more reply replaces the list.
     */
    private int flag = 0;

    /**
     * 获取当前Fragemet对用户的可见状态
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.i("unGet : userVisibleHint 1");
        if (isVisibleToUser) {
            // The first visible hint only flips the flag without fetching. Each later one resets
            // to page 1 and fetches.
            if (flag == 0) {
                flag = 1;
            } else {
                flag = 1;
                cur_page = 1;
                //查询数据
                getListInfo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back on the screen, the list starts again from its first page.
        cur_page = 1;
        getListInfo();
    }



    /**
     * Sends the inherited params plus pageNum and type "1". The reply then decides whether the
     * list, the empty view or the status panel is shown, and the HomeActivity title count is
     * updated to match.
     */
    private void getListInfo() {
        Logger.i("unGet : getListInfo 2");
        // Pull actions already show SpringView's own header or footer, so the full-screen loader
        // is used only for other triggers.
        if (!isRefresh && !isLoadMore)
            showLoading();

        OkGo.<OrderInfo>post(UrlConstant.ORDER_INFO)
                .tag(this)
                .params(params)
                .params("pageNum", cur_page)
                .params("type", "1")
                .execute(new JsonCallBack<OrderInfo>(OrderInfo.class) {
                    @Override
                    public void onSuccess(Response<OrderInfo> response) {

                        hideErrorAndLoading();

                        // Stops any running header or footer animation whatever branch follows.
                        sv_homepage.onFinishFreshAndLoad();
                        OrderInfo info = response.body();
                        if (info != null && info.data!=null) {
                            // When doBusiness is "1", "1" is saved as the business flag and the
                            // deposit flag is checked. Any other value shows initVerti's panel for
                            // dataFlag and saves "0".
                            if ("1".equals(info.data.doBusiness)){
                                SPUtils.setBusiness("1",mContext);
                                if ("1".equals(info.data.cashDepositFlag)){
                                    // A null or empty page sets the title to 0 and shows the empty
                                    // state with the scan bar still visible.
                                    if (info.data.orderSonDTOs==null || info.data.orderSonDTOs.size()==0){
                                        ((HomeActivity)getActivity()).getHomeTitleChangeListener().changeTitle(0,"待收件(0)");
                                        showNoData(R.drawable.nonepackage, "您还没有相关包裹");
                                        layoutBottom.setVisibility(View.VISIBLE);
                                    }else {
                                        // On a refresh, or once the fragment has been shown a
                                        // second time (flag is 1), the list is replaced; load-more
                                        // pages are appended.
                                        if (isRefresh || flag==1 && !isLoadMore){
                                            orders.clear();
                                        }
                                        orders.addAll(info.data.orderSonDTOs);
                                        layoutFailed.setVisibility(View.GONE);
                                        rv.setVisibility(View.VISIBLE);
                                        layoutBottom.setVisibility(View.VISIBLE);
                                        sv_homepage.setVisibility(View.VISIBLE);
                                        // A recreated RecyclerView has no adapter, so a new
                                        // adapter is attached. Otherwise the existing one is told
                                        // the orders changed.
                                        if (adapter != null && null!=rv.getAdapter()){
                                            adapter.notifyDataSetChanged();
                                        }else {
                                            adapter = new RecycleViewAdapter();
                                            rv.setAdapter(adapter);
                                        }
                                        Logger.i("title size："+orders.size());
                                        ((HomeActivity)getActivity()).getHomeTitleChangeListener()
                                                .changeTitle(0,"待收件("+orders.size()+")");
                                        // Integer.valueOf throws NumberFormatException if maxPage
                                        // is not a decimal integer.
                                        max_page = Integer.valueOf(info.data.maxPage);
                                    }
                                }else{
                                    // Deposit not paid: a toast plus the empty state; the list is
                                    // left untouched.
                                    ToastUtils.showToast(mContext,"您还没有缴纳押金");
                                    showNoData(R.drawable.nonepackage, "您还没有相关包裹");
                                    layoutBottom.setVisibility(View.VISIBLE);
                                }
                            }else {
                                // Saved so the "查看原因" action can pass it to
                                // InfoAuthenticationActivity.
                                reason = info.data.responseContent;
                                initVerti(info.data.dataFlag);
                                SPUtils.setBusiness("0",mContext);
                            }
                        }else {
                            Logger.i("here：");
                            showNoData(R.drawable.nonepackage, "您还没有相关包裹");
                            layoutBottom.setVisibility(View.VISIBLE);
                        }
                        isRefresh = false;
                        isLoadMore = false;
                    }

                    @Override
                    public void onError(Response<OrderInfo> response) {
                        // The flags are cleared before the error view, so the next attempt is not
                        // mistaken for a pull action.
                        isRefresh = false;
                        isLoadMore = false;
                        sv_homepage.onFinishFreshAndLoad();
                        NetExceptionToast.netExceptionToast(response.getException(), mContext);

                        showError();
                    }
                });
    }


    /**
     * onClick carries this API-level annotation; the branches below start other screens or show
     * the business popup.
     */
    @RequiresApi(api = 21)
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.activity_home_discenter_tv_failed_concact_us:
                readyGo(CustomerServiceActivity.class);
                break;
            case R.id.activity_home_discenter_tv_failed_look://立即营业/去认证
                // isSuc is true only after initVerti drew state "1". The button then offers
                // opening for business instead of a verification screen.
                if (isSuc){//立即营业
                    showPopupWindow(1);
                }else{
                    Intent intent = new Intent();
                    Bundle bundle=new Bundle();
                    // isAuthentication is false only for dataFlag "3". That case leads to the
                    // first verification form; the others show the rejection reason.
                    if (isAuthentication){//认证失败,查看原因
                        intent.setClass(mContext,InfoAuthenticationActivity.class);
                        bundle.putString("reason", reason);
                        intent.putExtras(bundle);
                        // Started through the activity, so the result for request 200 or 500 is
                        // delivered to the activity, not to this fragment.
                        getActivity().startActivityForResult(intent,200);
                    }else{//去认证
                        intent.setClass(mContext,AuthenticationActivity.class);
                        bundle.putString("status_auth", "home");
                        intent.putExtras(bundle);
                        getActivity().startActivityForResult(intent,500);
                    }
                }
                break;
            case R.id.fra_layout_click://底部扫码收件!
                Bundle bundle = new Bundle();
                // Tells ScanQRCodeActivity it was opened from the list.
                bundle.putString("type", "list");
                readyGo(ScanQRCodeActivity.class,bundle);
                break;
        }
    }

    /**
     * Set before openDoor and cleared in both of its callbacks, so repeated taps on "开启" during a
     * request send only one.
     */
    private boolean isOpenDoorClick = false;

    /**
     * Builds a two-button dialog anchored to ivFailed. Type 1 asks to open for business, type 2
     * only dismisses on either button, and type 3 sends the user to MyPocketActivity to pay the
     * deposit.
     */
    private void showPopupWindow(int type){
        PopupWindowUtils popupWindowUtils = new PopupWindowUtils();

        if (type==1){
            popupWindowUtils.createType2(ivFailed, "立即营业", "", "取消", "开启", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    popupWindowUtils.dismiss();

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    popupWindowUtils.dismiss();
                    if (!isOpenDoorClick){
                        isOpenDoorClick = true;
                        openDoor();
                    }

                }
            });
        }else if (type == 2){
            popupWindowUtils.createType2(ivFailed, "拨打电话", "000-5555-0100", "取消", "呼叫", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    popupWindowUtils.dismiss();

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    popupWindowUtils.dismiss();

                }
            });
        }else if (type==3){
            popupWindowUtils.createType2(ivFailed, "未交押金", "您还未交押金，暂不能接单，请先交纳押金。",
                    "取消", "交押金", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowUtils.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    readyGo(MyPocketActivity.class);
                    popupWindowUtils.dismiss();
                }
            });
        }

    }

    /**
     * Posts the user id, token and flag "1", each encrypted with RSAUtils. On status 1 it reloads
     * the list, records business "1" in both DataUtil and SPUtils, and asks HomeActivity to
     * refresh its status.
     */
    private void openDoor() {
        OkGo.<BaseBean>post(UrlConstant.IS_BUSINESS)
                .params("userId", RSAUtils.encryptData(SPUtils.getUserID(mContext)))
                .params("token", RSAUtils.encryptData(SPUtils.getToken(mContext)))
                .params("flag", RSAUtils.encryptData("1"))
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        isOpenDoorClick = false;
                        // Reads body() without a null check, so a reply without a body throws
                        // here.
                        if (response.body().status == 1) {//操作成功后刷新
                            getListInfo();
                            com.blankj.utilcode.util.ToastUtils.showShort(response.body().msg);
                            DataUtil.isBusiness = "1";
                            SPUtils.setBusiness("1",mContext);
                            ((HomeActivity) getActivity()).getChangeStatusListener().changeStatus();
                        } else {
                            // Code 504 opens the deposit dialog (type 3); other failures show the
                            // server message.
                            if (response.body().code == 504){
                                showPopupWindow(3);
                            }else {
                                com.blankj.utilcode.util.ToastUtils.showShort(response.body().msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean> response) {
                        super.onError(response);
                        // Clearing the guard lets the user try again after a network failure.
                        isOpenDoorClick = false;
                    }
                });
    }

    /**
     * Hides the list, bottom bar and SpringView, then draws the status panel for the given
     * dataFlag.
     */
    private void initVerti(@NonNull String userStatus) {
        // Reset on every call so only case "3" leaves it false.
        isAuthentication = true;
        rv.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.GONE);
        sv_homepage.setVisibility(View.GONE);
        // Leaving state "0" is handed to HomeActivity instead of being drawn here. For example, a
        // stored "0" with a new "1" saves "1", calls changeStatus and returns with the list still
        // hidden.
        if (this.userStatus.equals("0") && !this.userStatus.equals(userStatus)) {
            this.userStatus = userStatus;
            ((HomeActivity) getActivity()).getChangeStatusListener().changeStatus();
            return;
        }
        // A value other than "0" to "3" leaves the panel as it was while the list stays hidden.
        switch (userStatus) {
            case "0":
                this.userStatus = "0";
                layoutFailed.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.review).into(ivFailed);
                tvFailedTip.setText(new SpanUtils()
                        .appendLine("您的信息正在审核，无法接单")
                        .setForegroundColor(ContextCompat.getColor(mContext, R.color.text_4f))
                        .appendLine("请点击图片刷新")
                        .setForegroundColor(ContextCompat.getColor(mContext, R.color.text_ad))
                        .create());
                tvForReason.setVisibility(View.INVISIBLE);
                // While under review, tapping the image is the way to fetch again.
                ivFailed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListInfo();
                    }
                });
                break;
            case "1":
                layoutFailed.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.open).into(ivFailed);
                tvFailedTip.setText("您还没有开启营业,无法接单");
                tvForReason.setVisibility(View.VISIBLE);
                tvForReason.setText("立即营业");
                isSuc = true;
                // The contact link is hidden here; no other case in this method restores it.
                tvConcact.setVisibility(View.INVISIBLE);

                break;
            case "2":
                layoutFailed.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.nopass).into(ivFailed);
                tvFailedTip.setText("您的审核未通过");
                tvForReason.setVisibility(View.VISIBLE);
                isSuc = false;
                tvForReason.setText("查看原因");
                break;

            case "3":
                isAuthentication = false;
                layoutFailed.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.nopass).into(ivFailed);
                tvFailedTip.setText("请先完善驿站认证信息");
                tvForReason.setVisibility(View.VISIBLE);
                isSuc = false;
                tvForReason.setText("去认证");

                break;
        }
    }


    /**
     * 注册监听器后，下拉或者上拉都走这些方法
     */
    @Override
    public void onRefresh() {
        // Starts over from page 1; isRefresh makes the reply replace the orders.
        cur_page = 1;
        isRefresh = true;
        getListInfo();
    }

    @Override
    public void onLoadmore() {
        // Both values at zero means no page count is known, so nothing is requested.
        if (cur_page == 0 && max_page == 0) {
            return;
        }
        // For example, with maxPage 3, pages 2 and 3 are fetched. At cur_page 3 the toast shows
        // instead.
        if (cur_page < max_page) {
            cur_page ++;
            isLoadMore = true;
            getListInfo();
        } else {
            ToastUtils.showToast(mContext,"已经没有更多数据了");
            // No request is made, so the footer must be stopped here.
            sv_homepage.onFinishFreshAndLoad();
        }
    }

    @Override
    public void onBusinessChange(int doBusiness) {
        // Only the values 0 and 1 trigger a reload; other values are ignored.
        if (doBusiness == 0 || doBusiness == 1){
            getListInfo();
        }
    }

    /**
     * Reacts only to the "HomePage_UnGet_Refresh" action it was registered for, by running a full
     * refresh.
     */
    class MyBroadcast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            if (("HomePage_UnGet_Refresh").equals(intent.getAction())){

                onRefresh();

            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView. Without it, a recreated view would leave an
        // extra receiver behind.
        mContext.unregisterReceiver(myBroadcast);
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }

    }

    /**
     * Renders one row per entry in orders: a product image, a fixed status text, the parcel code
     * and the profit.
     */
    private class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rv_ongoing_order, parent, false));

        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // GlideApp shows the placeholder until the image loads.
            GlideApp.with(mContext).load(orders.get(position).goodsInfoImg).placeholder(R.drawable.zhanwei_icon).into(holder.iv);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    ArrayList<String> list = new ArrayList<String>();
                    // The position is read when the click happens, not when the row was bound, so
                    // the image matches the row's current data.
                    if (!TextUtils.isEmpty(orders.get(holder.getAdapterPosition()).goodsInfoImg)) {
                        list.add(orders.get(holder.getAdapterPosition()).goodsInfoImg);
                    }
                    bundle.putStringArrayList("img", list);
                    // A row without an image URL opens nothing.
                    if (list.size() > 0) {
                        readyGo(ImageViewPagerActivity.class, bundle);
                    }
                }
            });

            holder.tv_status.setText("待收件");
            holder.tv_time.setText("包裹码: ".concat(orders.get(position).mainOrderId));
            // Only the amount is styled: 30 dp, bold, in text_253 colour, between plain "收益 : "
            // and "元".
            holder.tv_money.setText(new SpanUtils().append("收益 : ")
                    .append(orders.get(position).profit).setFontSize(30, true).setBold().setForegroundColor(ContextCompat.getColor(mContext, R.color.text_253))
                    .append("元")
                    .create());
        }

        @Override
        public int getItemCount() {

            return orders.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_status, tv_time, tv_money, tv_index, tv_id, tv_content, tv_refuse, tv_date;
            Button bt;
            ImageView iv;

            public ViewHolder(View view) {

                super(view);
                tv_status = view.findViewById(R.id.tv_item_rv_ongoing_status);
                tv_time = view.findViewById(R.id.tv_item_rv_ongoing_time);
                tv_money = view.findViewById(R.id.tv_item_rv_ongoing_money);
                tv_index = view.findViewById(R.id.tv_item_rv_ongoing_index);
                iv = view.findViewById(R.id.iv_item_rv_ongoing);

            }
        }
    }
}

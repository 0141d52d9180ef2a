/*
 * Shows a paged list of orders fetched from the order endpoint with type "3", or a status panel
 * with the next step when the reply says business is not open. Showing the tab, pull-to-refresh,
 * load-more and retry all call getListInfo. Its reply handler uses the shared cur_page, isRefresh,
 * isLoadMore and flag state to replace or append rows, then clears the load flags. initVerti fills
 * the panel and sets isSuc and isAuthentication. onClick reads these to open either the
 * open-business popup, which leads to openDoor, or an authentication screen.
 */
package com.qs10000.jls.yz.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.othershe.nicedialog.NiceDialog;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.AuthenticationActivity;
import com.qs10000.jls.yz.activities.CustomerServiceActivity;
import com.qs10000.jls.yz.activities.HomeActivity;
import com.qs10000.jls.yz.activities.InfoAuthenticationActivity;
import com.qs10000.jls.yz.activities.MyPocketActivity;
import com.qs10000.jls.yz.activities.OrderHistoryActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.bean.OrderInfo;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.DataUtil;
import com.qs10000.jls.yz.utils.PopupWindowUtils;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class AbnormalFragment extends BaseFragment implements SpringView.OnFreshListener {
    private NiceDialog dialog;
    private RelativeLayout layoutFailed;
    private ImageView ivFailed;
    private TextView tvConcact;
    private TextView tvForReason;
    private TextView tvFailedTip;
    private PopupWindow popupWindow;
    private LinearLayout layoutFragment;
    private LinearLayout layoutBottom;

    /**
     * Chooses the screen the panel button opens when isSuc is false: true opens
     * InfoAuthenticationActivity with reason, false (status "3" only) opens
     * AuthenticationActivity.
     */
    private boolean isAuthentication = true;
    /**
     * True after status "1"; the panel button then offers the open-business popup instead of an
     * authentication screen.
     */
    private boolean isSuc = false;
    /**
     * Last review status recorded by initVerti; starts at "-1" so the first "0" is not taken as
     * leaving review.
     */
    private String userStatus= "-1";
    /**
     * Server responseContent from the last non-business reply, passed to
     * InfoAuthenticationActivity under the key "reason".
     */
    private String reason="";
    private RecyclerView rv;
    private RecyclerAdapter adapter;
    public SpringView sv_homepage;
    /**
     * Page number sent as pageNum; starts at 1 and is set back to 1 on refresh and whenever the
     * tab is shown.
     */
    private int cur_page = 1;
    /**
     * Page count from the last non-empty reply; while it is 0, load-more only reports that there
     * is no more data.
     */
    private int  max_page = 0;
    /**
     * isRefresh and isLoadMore mark the kind of load in flight: they suppress the full-screen
     * loading view and steer the clear-or-append choice, and both are reset after each reply.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private List<OrderInfo.Order> orders = new ArrayList<>();
    /**
     * Set to 1 when the tab becomes visible so the next successful load replaces the list instead
     * of appending; load-more pages are still appended.
     */
    private int flag = 0;

    @Override
    protected int inflateView() {
        return R.layout.layout_fragment_diatrib_center;
    }

    @Override
    protected void initView(View view) {
        // The error view's retry re-requests the current cur_page without changing it.
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                getListInfo();
            }
        });
        // The list field outlives any one view, so it is emptied here and a new view does not
        // start with orders kept from before.
        orders.clear();
        layoutFailed = view.findViewById(R.id.activity_home_discenter_layout_failed);
        ivFailed = view.findViewById(R.id.activity_home_discenter_iv_failed);
        tvConcact = view.findViewById(R.id.activity_home_discenter_tv_failed_concact_us);
        tvForReason = view.findViewById(R.id.activity_home_discenter_tv_failed_look);
        tvFailedTip = view.findViewById(R.id.activity_home_discenter_tv_failed_tip);

        layoutFragment = view.findViewById(R.id.home_fragment);
        layoutBottom = view.findViewById(R.id.fra_layout_bottom);
        rv = view.findViewById(R.id.rv_ongoing_order);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        sv_homepage = view.findViewById(R.id.sv_homepage);
        sv_homepage.setHeader(new DefaultHeader(mContext));
        sv_homepage.setFooter(new DefaultFooter(mContext));
        sv_homepage.setType(SpringView.Type.FOLLOW);
        sv_homepage.setListener(this);
        layoutBottom.setVisibility(View.GONE);
        setOnclick(tvConcact,tvForReason);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab is shown, reloads from page 1 and marks the result to replace the
        // list.
        if (isVisibleToUser) {
            flag = 1;
            cur_page = 1;
            getListInfo();
        }
    }

    private void getListInfo() {


            // Only a plain load covers the screen with the loading view; refresh and load-more
            // show progress in the SpringView header or footer instead.
            if(!isRefresh && !isLoadMore) {
                showLoading();
            }

        // Tagged with this fragment so OkGo can cancel it by tag; pageNum selects the page and
        // type is always "3" here.
        OkGo.<OrderInfo>post(UrlConstant.ORDER_INFO)
                .tag(this)
                .params(params)
                .params("pageNum", cur_page)
                .params("type", "3")
                .execute(new JsonCallBack<OrderInfo>(OrderInfo.class) {
                    @Override
                    public void onSuccess(Response<OrderInfo> response) {
                            hideErrorAndLoading();
                        // Ends any refresh or load-more animation on every successful reply,
                        // whatever the body holds.
                        sv_homepage.onFinishFreshAndLoad();
                        OrderInfo info = response.body();
                        if(info != null && info.data != null) {

                            // doBusiness is compared as the string "1"; any other value, including
                            // null, shows the status panel for dataFlag instead of the list.
                            if ("1".equals(info.data.doBusiness)) {
                                if (info.data.orderSonDTOs != null && info.data.orderSonDTOs.size() != 0) {
                                    // && binds tighter than ||, so this reads isRefresh || (flag
                                    // == 1 && !isLoadMore): a refresh or a tab-shown load replaces
                                    // the list, and a load-more always appends. E.g. page 2 with
                                    // 10 orders after page 1 with 10 leaves 20 rows.
                                    if(isRefresh || flag == 1 && !isLoadMore) {
                                        orders.clear();
                                    }
                                    orders.addAll(info.data.orderSonDTOs);
                                    layoutFailed.setVisibility(View.GONE);
                                    rv.setVisibility(View.VISIBLE);
                                    sv_homepage.setVisibility(View.VISIBLE);
                                    ((OrderHistoryActivity)getActivity()).getChangeListener()
                                            .changeTitle(1,"异常单("+orders.size()+")");
                                    // A new adapter is set when none exists or the RecyclerView
                                    // has none, as after the view is rebuilt while the adapter
                                    // field survives; otherwise the existing adapter redraws from
                                    // orders.
                                    if(adapter == null || rv.getAdapter() == null) {
                                        rv.setAdapter(adapter = new RecyclerAdapter());
                                    }else{
                                        adapter.notifyDataSetChanged();
                                    }
                                    // maxPage arrives as a string and is parsed only for a
                                    // non-empty page; a non-numeric value throws
                                    // NumberFormatException after the rows have already been
                                    // added.
                                    max_page = Integer.valueOf(info.data.maxPage);
                                } else {
                                    // An empty or missing order list leaves orders and the adapter
                                    // unchanged and shows the no-data view.
                                    showNoData(R.drawable.nonepackage, "您还没有相关包裹");
                                }
                            } else {
                                reason = info.data.responseContent;
                                initVerti(info.data.dataFlag);
                            }

                        }else{
                            showNoData(R.drawable.nonepackage, "您还没有相关包裹");
                        }
                        // Cleared last so the checks above still see which kind of load this reply
                        // answers.
                        isRefresh = false;
                        isLoadMore = false;
                    }

                    @Override
                    public void onError(Response<OrderInfo> response) {
                        // A failed page is asked for again by the next load-more.
                        if (isLoadMore) cur_page--;
                        // Resetting the flags before showError makes a retry from the error view a
                        // plain load that shows the loading view.
                        isRefresh = false;
                        isLoadMore = false;
                        sv_homepage.onFinishFreshAndLoad();
                        NetExceptionToast.netExceptionToast(response.getException(),mContext);
                        showError();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_home_discenter_tv_failed_concact_us:
                readyGo(CustomerServiceActivity.class);
                break;
            case R.id.activity_home_discenter_tv_failed_look:
                // When isSuc is set by status "1", this opens the open-business popup. Otherwise
                // an authentication screen is started from the host activity, so results for
                // request codes 200 and 500 arrive in the activity's onActivityResult, not this
                // fragment's.
                if (isSuc) {
                    showPopupWindow(1);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if (isAuthentication) {
                        intent.setClass(mContext, InfoAuthenticationActivity.class);
                        bundle.putString("reason",reason);
                        intent.putExtras(bundle);
                        getActivity().startActivityForResult(intent, 200);
                    } else {
                        intent.setClass(mContext, AuthenticationActivity.class);
                        bundle.putString("status_auth", "home");
                        intent.putExtras(bundle);
                        getActivity().startActivityForResult(intent, 500);
                    }
                }
                break;
            default:break;
        }
    }

    /**
     * Asks the server to start business, sending the user id, token and flag "1", each
     * RSA-encrypted. On success it reloads the list and stores "1" in both DataUtil.isBusiness and
     * SPUtils. Code 504 shows the deposit popup, and any other failure shows the server message.
     * response.body() must be non-null.
     */
    private void openDoor() {
        OkGo.<BaseBean>post(UrlConstant.IS_BUSINESS)
                .params("userId", RSAUtils.encryptData(SPUtils.getUserID(mContext)))
                .params("token", RSAUtils.encryptData(SPUtils.getToken(mContext)))
                .params("flag", RSAUtils.encryptData("1"))
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        if (response.body().status == 1) {
                            getListInfo();
                            ToastUtils.showShort(response.body().msg);
                            DataUtil.isBusiness = "1";
                            SPUtils.setBusiness("1", mContext);
                            // Only the home screen has a business header to update.
                            if (getActivity() instanceof HomeActivity)
                                ((HomeActivity)getActivity()).getChangeStatusListener().changeStatus();

                        } else {
                            if (response.body().code == 504)
                            {
                                showPopupWindow(3);
                            } else
                            {
                                ToastUtils.showShort(response.body().msg);
                            }
                        }
                    }
                });
    }


    /**
     * Builds a two-button popup anchored on ivFailed, whose left button always just dismisses. On
     * the right button, type 1 dismisses then calls openDoor, type 2 only dismisses, and type 3
     * opens MyPocketActivity. Any other type shows nothing.
     */
    private void showPopupWindow(int type) {
        PopupWindowUtils popupWindowUtils = new PopupWindowUtils();
        if (type == 1) {
            popupWindowUtils.createType2(ivFailed,
                    "立即营业",
                    "",
                    "取消", "开启",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindowUtils.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindowUtils.dismiss();
                            openDoor();
                        }
                    });
        } else if (type == 2) {
            popupWindowUtils.createType2(ivFailed,
                    "拨打电话",
                    "010-5555-0123",
                    "取消", "呼叫",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindowUtils.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindowUtils.dismiss();
                        }
                    });
        } else if (type == 3) {
            popupWindowUtils.createType2(ivFailed,
                    "未交押金",
                    "您还未交押金，暂不能接单，请先交纳押金。",
                    "取消", "交押金",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindowUtils.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            readyGo(MyPocketActivity.class);
                            popupWindowUtils.dismiss();
                        }
                    });
        }
    }
    /**
     * Hides the list and fills the status panel for dataFlag: "0" under review (tapping the image
     * reloads), "1" business not open, "2" review failed, "3" certification needed. Any other
     * value only hides the list. uStatus must be non-null, since a switch on a null String throws
     * NullPointerException.
     */
    private void initVerti(String uStatus) {
        // Reset on every call so that only status "3" leaves it false.
        isAuthentication = true;
        rv.setVisibility(View.GONE);
        sv_homepage.setVisibility(View.GONE);
        // Leaving review ("0" to anything else) asks a home host to refresh the overall status and
        // skips this panel.
        if (userStatus.equals("0") && !userStatus.equals(uStatus) && getActivity() instanceof HomeActivity) {
            userStatus = uStatus;
            ((HomeActivity)getActivity()).getChangeStatusListener().changeStatus();
            return;
        }
        switch (uStatus) {
            case "0":
                // Only this case records the status, which lets the check above tell when review
                // ends.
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
     * Goes back to page 1; isRefresh skips the loading view and makes the reply replace the list.
     */
    @Override
    public void onRefresh() {
        cur_page = 1;
        isRefresh = true;
        getListInfo();
    }

    @Override
    public void onLoadmore() {
        // Trace: at cur_page 2 with max_page 3, page 3 is requested; at cur_page 3 the toast shows
        // instead. Before any page has set max_page, 1 < 0 fails, so load-more only reports that
        // there is no more data.
        if(cur_page != 0 || max_page != 0) {
            if(cur_page < max_page) {
                ++cur_page;
                isLoadMore = true;
                getListInfo();
            }else{
                com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext,"已经没有更多数据了");
                sv_homepage.onFinishFreshAndLoad();
            }
        }
    }


    /**
     * Binds each row straight from orders by position, so it must be notified whenever orders
     * changes. Binding throws NullPointerException if mainOrderId is null, since String.concat
     * rejects null.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder>{
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rv_exception,parent,false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

          holder.tv_id.setText("包裹码: ".concat(orders.get(position).mainOrderId));
          holder.tv_status.setText(orders.get(position).orderStatus);
          holder.tv_content.setText("王小明没给字段");
          holder.tv_date.setText("王小明也没给字段");


        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            TextView tv_id,tv_status,tv_content,tv_date,tv_money;
            ViewHolder(View itemView) {
                super(itemView);
                tv_id = itemView.findViewById(R.id.tv_item_rv_exception_id);
                tv_status = itemView.findViewById(R.id.tv_item_rv_exception_status);
                tv_content = itemView.findViewById(R.id.tv_item_rv_exception_content);
                tv_date = itemView.findViewById(R.id.tv_item_rv_exception_date);
            }
        }
    }
}

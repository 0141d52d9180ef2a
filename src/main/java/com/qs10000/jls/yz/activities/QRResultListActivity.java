/*
 * Shows the parcels waiting for pickup that the server returns for a scanned deliveryman. onCreate
 * reads the deliveryman's id and coordinates from the launching intent and builds the
 * RecyclerView. The list is loaded in onResume and again from the error screen's retry. initData
 * clears the shared lists field, posts the request, and on success refills lists and notifies the
 * inner adapter, which reads lists directly by position. Each row's button opens either
 * GoodCodeActivity or ScanQRCodeActivity, depending on that row's yzNo and bgmFlag.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.bean.OrderQRBean;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.DataUtil;
import com.qs10000.jls.yz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class QRResultListActivity extends BaseActivity {

    private RecyclerView rv;
    private QRListAdapter adapter;
    /**
     * Backing data for QRListAdapter, shared with the network callback; it is emptied before each
     * request and filled only by a status 1 response with orders.
     */
    private List<OrderQRBean.OrderSonDTOsBean> lists = new ArrayList<>();
    /**
     * These four are read from intent extras in onCreate and are null when an extra is absent.
     */
    private String deliverId;
    private String deliverLat;
    private String deliverLng;
    private String deliverDate;
    /**
     * 二维码扫码获取列表
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrresult_list);

        deliverId = getIntent().getStringExtra("deliverId");
        deliverLat = getIntent().getStringExtra("deliverLat");
        deliverLng = getIntent().getStringExtra("deliverLng");
        deliverDate = getIntent().getStringExtra("deliverDate");
        initView();
        // The error screen's retry reruns initData; the first load comes from onResume, not from
        // here.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
    }

    /**
     * Besides the inherited params and the deliveryman's id and coordinates, the request sends
     * this device's coordinates from DataUtil as lat and lng.
     */
    private void initData() {
        showLoading();
        lists.clear();
        adapter.notifyDataSetChanged();
//        deliverId deliverymanId 配送员ID
//        deliverLat latd    纬度
//        deliverLng  lngd 经度
        OkGo.<OrderQRBean>post(UrlConstant.QRGETLIST)
                .params(params)
                .params("deliverymanId",deliverId)
                .params("latd",deliverLat)
                .params("lngd",deliverLng)
                .params("lat",DataUtil.latitude)
                .params("lng",DataUtil.longitude)
                .execute(new JsonCallBack<OrderQRBean>(OrderQRBean.class) {
                    @Override
                    public void onSuccess(Response<OrderQRBean> response) {
                        // The loading or error overlay is hidden first, so both the empty branch
                        // and the list branch start from the same state.
                        hideErrorAndLoading();
                        OrderQRBean bean = response.body().data;
                        Logger.i("respon："+response);
                        if(response.body() != null){
                            // Only status 1 changes the screen; any other status leaves the
                            // overlay hidden and shows nothing new.
                            if(response.body().status == 1){
                                // Clearing again here means that if two loads overlap (resume plus
                                // retry), the last response replaces the list instead of the two
                                // being appended together.
                                lists.clear();
                                Logger.i("remark："+response.body().remark);
                                // A non-null remark is shown as a toast even when the request
                                // succeeds.
                                if(response.body().remark != null){
                                    ToastUtils.showToast(mContext,response.body().remark);
                                }
                                Logger.i("bean order:"+bean.orderSonDTOs);

                                // With no orders the title shows a count of 0, the list is hidden
                                // and the no-parcel placeholder appears, and the method returns
                                // without notifying the adapter.
                                if( bean.orderSonDTOs == null || bean.orderSonDTOs.size()==0){
                                    initTitle("收件列表"+"(0)");
                                    rv.setVisibility(View.GONE);
                                    showNoData(R.drawable.nonepackage,"您还没有相关包裹");
                                    return;
                                }else {
                                    rv.setVisibility(View.VISIBLE);
                                    lists.addAll(bean.orderSonDTOs);
                                    Logger.i("lists:"+lists.size()+","+lists.toString());
                                    // The title carries the count, for example 3 orders give
                                    // "收件列表(3)".
                                    initTitle("收件列表"+"("+lists.size()+")");
                                    // lists was changed in place, so the adapter must be told to
                                    // rebind all rows.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<OrderQRBean> response) {
                        // Failures are only reported through NetExceptionToast with the request's
                        // exception, and the list stays empty as initData left it.
                        NetExceptionToast.netExceptionToast(response.getException(),mContext);
                    }
                });

    }

    /**
     * This must run before any load, because the success callback uses rv and adapter; onCreate
     * calls it before onResume can start initData.
     */
    private void initView() {
        rv = findViewById(R.id.activity_QR_result_list_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QRListAdapter();
        rv.setAdapter(adapter);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The list is fetched on every resume, including the first after onCreate, so it reloads
        // when the user returns from a screen opened by a row's button.
        initData();
    }

    /**
     * Inner class so it reads the activity's lists and mContext directly; the item count is always
     * lists.size().
     */
    class QRListAdapter extends RecyclerView.Adapter<QRListAdapter.QrViewHolder> {

        @Override
        public QrViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_qr_result,parent,false);
            return new QrViewHolder(view);
        }

        @Override
        public void onBindViewHolder(QrViewHolder holder, int position) {
            // Every row gets the same status and button text; only the parcel code, earning and
            // image come from the item.
            holder.tvPacka.setText("包裹码:"+lists.get(position).mainOrderId);
            holder.tvStatus.setText("待收件");
            holder.tvBtn.setText("收件");
            // SpanUtils styles the most recently appended span, so only the yzEarning value is set
            // to 30dp, bold and the text_253 colour, between the plain "收益 : " and "元".
            holder.tvMoney.setText(new SpanUtils().append("收益 : ").append(lists.get(position).yzEarning).setFontSize(30, true).setBold().setForegroundColor(ContextCompat.getColor(mContext,R.color.text_253)).append("元").create());
            holder.tvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putString("sonorderId",lists.get(position).sonOrderId);
                    bundle.putString("mainorderId",lists.get(position).mainOrderId);
                    // For example, yzNo 1 or any non-empty bgmFlag opens GoodCodeActivity with
                    // just the two ids, while yzNo 0 with an empty bgmFlag opens the scanner with
                    // type "packa" added.
                    if (lists.get(position).yzNo == 1 || !TextUtils.isEmpty(lists.get(position).bgmFlag)){
                        readyGo(GoodCodeActivity.class,bundle);
                    }else {
                        //跳扫描
                        bundle.putString("type","packa");
                        readyGo(ScanQRCodeActivity.class,bundle);
                    }
                }
            });

            // goodsImg is loaded with zhanwei_icon as the placeholder while loading.
            GlideApp.with(mContext)
                    .load(lists.get(position).goodsImg)
                    .placeholder(R.drawable.zhanwei_icon)
                    .into(holder.iv);
        }

        @Override
        public int getItemCount() {
            return lists.size();
        }

        /**
         * Caches the five views of layout_item_qr_result once per inflated row so that binding
         * does no lookups.
         */
        class QrViewHolder extends RecyclerView.ViewHolder{

            TextView tvPacka;
            TextView tvBtn;
            TextView tvStatus;
            TextView tvMoney;
            ImageView iv;

            public QrViewHolder(View itemView) {
                super(itemView);
                tvPacka = itemView.findViewById(R.id.tv_item_rv_ongoing_time);
                tvMoney = itemView.findViewById(R.id.tv_item_rv_ongoing_money);
                tvBtn = itemView.findViewById(R.id.tv_item_get_packa);
                tvStatus = itemView.findViewById(R.id.tv_item_rv_ongoing_status);
                iv = itemView.findViewById(R.id.iv_item_rv_ongoing);

            }
        }
    }
}

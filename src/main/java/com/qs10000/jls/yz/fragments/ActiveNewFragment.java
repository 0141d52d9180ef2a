/*
 * Shows the message list requested with type "1" and lets the user open or delete each message. It
 * also reloads the list when a read-all broadcast arrives. initData refills the shared lists field
 * from the server. delNew and readNew then index that same list by adapter position, so they rely
 * on it still matching the rows on screen. initView registers a ReadAllNewsBroadCastReceiver on
 * the host activity, which calls back onAllNewsRead; onDestroy unregisters it.
 */
package com.qs10000.jls.yz.fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.WebViewActivity;
import com.qs10000.jls.yz.adapter.ActiveNewsAdapter;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.bean.NewsBean;
import com.qs10000.jls.yz.broadcastreceiver.ReadAllNewsBroadCastReceiver;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.PopupWindowUtils;
import com.qs10000.jls.yz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ActiveNewFragment extends BaseFragment implements ReadAllNewsBroadCastReceiver.IsAllNewsReadListener{

    private RecyclerView rv;
    /**
     * Backing list that the adapter is given by reference; every change to it here is followed by
     * a notify call so the rows redraw.
     */
    private List<NewsBean.ListBean> lists = new ArrayList<>();
    private ActiveNewsAdapter adapter;
    private IntentFilter intentFilter;
    private ReadAllNewsBroadCastReceiver isAllNewsReadBroadCastReceiver;


    @Override
    protected void initView(View view) {

        // The retry action on the error view runs initData again, which shows loading and replaces
        // the list in one request.
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        rv = view.findViewById(R.id.layout_fragment_news_recy);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        // Rows use the layout with an image, and the adapter reads straight from lists.
        adapter = new ActiveNewsAdapter(mContext, R.layout.item_layout_news_have_img, lists);
        // A long press opens the delete confirmation, while a plain click goes through readNew to
        // mark the message read and open it.
        adapter.setItemLongClickListener(new ActiveNewsAdapter.ItemLongClickListener() {
            @Override
            public void click(int position) {
                showPopDel(position);
            }
        });
        adapter.setOnClickListenr(new ActiveNewsAdapter.ItemLongClickListener() {
            @Override
            public void click(int position) {
                readNew(position);
            }
        });
        rv.setAdapter(adapter);

        // The first load starts only after the adapter is attached, so the response can notify it.
        initData();

        //注册监听器
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.cz10000.isReadAllNews");
        isAllNewsReadBroadCastReceiver = new ReadAllNewsBroadCastReceiver();
        isAllNewsReadBroadCastReceiver.setIsAllNewsReadListener(this);
        // The receiver is registered on the activity, not the fragment. onDestroy must unregister
        // this same instance, or Android reports a leaked receiver.
        getActivity().registerReceiver(isAllNewsReadBroadCastReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 删除
     * @param pos
     */
    private void showPopDel(final int pos) {
        // Cancel only closes the popup. Confirm starts delNew before dismissing, so the request is
        // already sent when the popup closes.
        final PopupWindowUtils popupWindowUtils = new PopupWindowUtils();
        popupWindowUtils.createType2(rv, "删除", "确定要删除这条消息吗", "取消", "删除",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindowUtils.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delNew(pos);
                        popupWindowUtils.dismiss();
                    }
                });
    }

    /**
     * 删除消息
     * @param pos
     */
    private void delNew(final int pos) {
        showLoading();
        // Sends the base-class params plus the messageId read from lists at pos, so pos must still
        // be a valid index when the popup is confirmed.
        OkGo.<BaseBean>post(UrlConstant.MESSAGE_DEL)
                .params(params)
                .params("messageId", lists.get(pos).messageId)
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        // Loading is hidden here and in onError.
                        hideErrorAndLoading();
                        // Only status 1 changes the list; any other status just leaves the loading
                        // view hidden. Example: with one message left, deleting pos 0 leaves size
                        // 0, and the empty-state image and text are shown.
                        if (response.body().status == 1) {
                            ToastUtils.showToast(mContext, response.body().msg);
                            lists.remove(pos);
                            adapter.notifyDataSetChanged();
                            if(lists.size() <= 0){
                                showNoData(R.drawable.nonepackage, "您还没有相关消息");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean> response) {
                        super.onError(response);
                        hideErrorAndLoading();
                    }
                });
    }

    /**
     * 阅读消息，跳转页面
     * @param pos
     */
    private void readNew(final int pos) {
        // No loading view is shown while marking a message read. On error nothing in the list
        // changes.
        OkGo.<BaseBean>post(UrlConstant.MESSAGE_READ)
                .params(params)
                .params("messageId", lists.get(pos).messageId)
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        if (response.body().status == 1) {
                            // Sets yl1 to 1 locally and redraws only that row instead of reloading
                            // the whole list.
                            lists.get(pos).yl1 = 1;
                            adapter.notifyItemChanged(pos);
                            ToastUtils.showToast(mContext, response.body().msg);
                            //跳转页面到
                            Bundle bundle = new Bundle();
                            bundle.putString("url", lists.get(pos).yuliu1);
                            bundle.putBoolean("isXieyi", false);
                            bundle.putBoolean("isEnsure", false);
                            readyGo(WebViewActivity.class, bundle);
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * 获取消息列表
     */
    private void initData() {
        showLoading();
        // Sends num empty and type "1"; CommonNewFragment sends the same request with type "0".
        OkGo.<NewsBean>post(UrlConstant.MESSAGE_LIST)
                .params(params)
                .params("num", "")
                .params("type", "1")
                .execute(new JsonCallBack<NewsBean>(NewsBean.class) {
                    @Override
                    public void onSuccess(Response<NewsBean> response) {
                        // Clearing before adding makes each load replace the list, so retries and
                        // broadcast reloads never duplicate entries.
                        lists.clear();
                        hideErrorAndLoading();
                        NewsBean data = response.body().data;
                        // A null or empty list shows the empty state instead of rows.
                        if(data.list != null && data.list.size() > 0){
                            lists.addAll(data.list);
                            adapter.notifyDataSetChanged();
                        }else {
                            showNoData(R.drawable.nonepackage, "您还没有相关消息");
                        }

                    }

                    @Override
                    public void onError(Response<NewsBean> response) {
                        super.onError(response);
                        // After the base error handling, a toast describes the exception carried
                        // by the response.
                        NetExceptionToast.netExceptionToast(response.getException(),mContext);
                        // The loading gives way to the retry text.
                        showError();
                    }
                });
    }


    @Override
    public void onAllNewsRead(int count) {
        // The count is ignored; any read-all broadcast triggers a full reload, so the read flags
        // come from the server.
        initData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(isAllNewsReadBroadCastReceiver);
    }

    @Override
    protected int inflateView() {
        // Layout whose layout_fragment_news_recy view initView looks up.
        return R.layout.layout_fragment_news;
    }

}

/*
 * Shows the message list requested with type "0", with rows that open a delete confirmation on
 * long press and mark the message read on a click. initData fills the shared lists field, and
 * delNew and readNew index it by adapter position. A read is followed by a full reload rather than
 * opening a page. The ReadAllNewsBroadCastReceiver registered on the host activity in initView
 * triggers onAllNewsRead, and onDestroy unregisters it.
 */
package com.qs10000.jls.yz.fragments;

import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.adapter.CommonNewsAdapter;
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

public class CommonNewFragment extends BaseFragment implements ReadAllNewsBroadCastReceiver.IsAllNewsReadListener{

    private RecyclerView newsRv;
    /**
     * Backing list given to the adapter by reference; each change to it is followed by a notify
     * call.
     */
    private List<NewsBean.ListBean> lists = new ArrayList<>();
    private CommonNewsAdapter adapter;
    private IntentFilter intentFilter;
    private ReadAllNewsBroadCastReceiver isAllNewsReadBroadCastReceiver;

    private TextView tvNone;

    @Override
    protected void initView(View view) {

        // Retry from the error view reruns initData.
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        newsRv = view.findViewById(R.id.layout_fragment_news_recy);
        newsRv.setLayoutManager(new LinearLayoutManager(mContext));
        // Rows use the layout without an image.
        adapter = new CommonNewsAdapter(mContext,R.layout.item_layout_news_no_img,lists);
        // A click leads to readNew, and a long press leads to the delete popup.
        adapter.setOnClickListener(new CommonNewsAdapter.ItemClickListener() {
            @Override
            public void click(int position) {
                readNew(position);
            }
        });
        adapter.setOnLongClickLisetener(new CommonNewsAdapter.ItemLongClickListener() {
            @Override
            public void click(int position) {
                showPopDel(position);
            }
        });
        newsRv.setAdapter(adapter);

        // Starts the first load once the adapter is attached, so the response can notify it.
        initData();

        //注册监听器
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.cz10000.isReadAllNews");
        isAllNewsReadBroadCastReceiver = new ReadAllNewsBroadCastReceiver();
        isAllNewsReadBroadCastReceiver.setIsAllNewsReadListener(this);
        // The activity holds this registration until onDestroy unregisters the same receiver
        // instance.
        getActivity().registerReceiver(isAllNewsReadBroadCastReceiver, intentFilter);
    }

    @Override
    protected int inflateView() {
        return R.layout.layout_fragment_news;
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * 删除
     * @param position
     */
    private void showPopDel(final int position) {
        final PopupWindowUtils popupWindowUtils = new PopupWindowUtils();
        // The popup is anchored to newsRv. Cancel only dismisses it; confirm starts delNew and
        // then dismisses.
        popupWindowUtils.createType2(newsRv, "删除","确定要删除这条消息吗", "取消", "删除",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindowUtils.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delNew(position);
                        popupWindowUtils.dismiss();
                    }
                });
    }

    /**
     * 删除消息
     * @param position
     */
    private void delNew(final int position) {
        showLoading();
        // Sends the base-class params and the messageId at position, so the index must still match
        // the list when the delete is confirmed.
        OkGo.<BaseBean>post(UrlConstant.MESSAGE_DEL)
                .params(params)
                .params("messageId", lists.get(position).messageId)
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        hideErrorAndLoading();
                        // Only status 1 removes the entry. Example: with two messages, deleting
                        // position 1 leaves one row; deleting the last remaining one leaves size 0
                        // and the empty state appears.
                        if (response.body().status == 1) {
                            lists.remove(position);
                            ToastUtils.showToast(mContext, response.body().msg);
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
     * 阅读消息，刷新列表
     * @param pos
     */
    private void readNew(final int pos) {
        // No loading view is shown here. On error the list stays unchanged.
        OkGo.<BaseBean>post(UrlConstant.MESSAGE_READ)
                .params(params)
                .params("messageId", lists.get(pos).messageId)
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        if (response.body().status == 1) {
                            // The row is updated locally first, then initData reloads the whole
                            // list from the server; that reload shows the loading view again.
                            lists.get(pos).yl1 = 1;
                            adapter.notifyItemChanged(pos);
                            initData();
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
        // Sends num empty and type "0"; ActiveNewFragment uses type "1" in the same request.
        OkGo.<NewsBean>post(UrlConstant.MESSAGE_LIST)
                .params(params)
                .params("num", "")
                .params("type", "0")
                .execute(new JsonCallBack<NewsBean>(NewsBean.class) {
                    @Override
                    public void onSuccess(Response<NewsBean> response) {
                        // Clearing first makes every load a replacement, so repeated reloads from
                        // reads or broadcasts do not duplicate rows.
                        lists.clear();
                        hideErrorAndLoading();
                        NewsBean data = response.body().data;
                        // A null or empty list shows the empty-state image and text instead of
                        // rows.
                        if(data.list != null && data.list.size() > 0){
                            lists.addAll(data.list);
                            Logger.i("lists size:"+lists.size());
                            adapter.notifyDataSetChanged();
                        }else {
                            showNoData(R.drawable.nonepackage, "您还没有相关消息");
                        }
                    }

                    @Override
                    public void onError(Response<NewsBean> response) {
                        super.onError(response);
                        // Loading is hidden on error too, so the spinner does not stay.
                        hideErrorAndLoading();
                        // A toast then describes the exception from the response.
                        NetExceptionToast.netExceptionToast(response.getException(),mContext);
                    }
                });
    }

    @Override
    public void onAllNewsRead(int count) {
        // The count is ignored; any read-all broadcast causes a full reload.
        initData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initView registered on the activity.
        getActivity().unregisterReceiver(isAllNewsReadBroadCastReceiver);
    }
}

/*
 * Loads the user's feedback list from the feedback endpoint and shows it in a RecyclerView.
 * initView wires the error and retry view and the list, then fetches at once. setUserVisibleHint
 * fetches again when the host activity's isSubmit flag is set, then clears the flag, so one
 * submission causes one refresh. Each result sets the colour of view_line to show whether the list
 * is empty.
 */
package com.qs10000.jls.yz.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.CustomerServiceActivity;
import com.qs10000.jls.yz.adapter.MyFeedbackRecyclerViewAdapter;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.bean.FeedbackListBean;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;

public class MyFeedbackFragment extends BaseFragment {

    public RecyclerView rv_my_feedback;
    public View view_line;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            // The host must be a CustomerServiceActivity or this cast throws. Clearing isSubmit
            // after reloading means later visits to this page skip the request until the flag is
            // set again.
            if (((CustomerServiceActivity)getActivity()).isSubmit){
                initData();
                ((CustomerServiceActivity) getActivity()).isSubmit = false;
            }
        }
    }

    @Override
    protected void initView(View view) {
        // Retry from the error view runs the same request again.
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        rv_my_feedback = view.findViewById(R.id.rv_my_feedback);
        rv_my_feedback.setLayoutManager(new LinearLayoutManager(mContext));
        view_line = view.findViewById(R.id.view_feedback);
        initData();
    }

    private void initData() {
        showLoading();
        // params is the base class's shared field; it is posted as is, with nothing added here.
        OkGo.<FeedbackListBean>post(UrlConstant.MY_FEEDBACK).params(params).execute(new JsonCallBack<FeedbackListBean>(FeedbackListBean.class) {

            @Override
            public void onSuccess(Response<FeedbackListBean> response) {
                hideErrorAndLoading();
                FeedbackListBean bean = response.body();
                if (bean != null && bean.data != null) {
                    // Every successful load builds a new adapter, replacing the previous list
                    // instead of updating it.
                    rv_my_feedback.setAdapter(new MyFeedbackRecyclerViewAdapter(mContext, bean.data.problems));
                    // An empty problems list gives the line bg_f345, the same colour as the error
                    // path; any entries turn it white.
                    if (bean.data.problems.size() == 0) {
                        view_line.setBackgroundResource(R.color.bg_f345);
                    } else {
                        view_line.setBackgroundResource(R.color.white);
                    }
                }
            }

            @Override
            public void onError(Response<FeedbackListBean> response) {
                // On failure the error view shows, so its retry listener can reload, and a toast
                // is chosen from the request's exception.
                showError();
                view_line.setBackgroundResource(R.color.bg_f345);
                NetExceptionToast.netExceptionToast(response.getException(), mContext);
            }
        });
    }

    @Override
    protected int inflateView() {
        return R.layout.fragment_my_feedback;
    }
}

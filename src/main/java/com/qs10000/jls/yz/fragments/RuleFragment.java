/*
 * Loads a list of rules from the server into a RecyclerView and opens the chosen rule's page in
 * WebViewActivity. initView registers the fragment with HelpCenterActivity as its search listener,
 * builds the adapter over the list field, and starts the first load. initData refills that same
 * list in place, so the adapter sees each reload. A failed load sets flag to 1, and the retry
 * handler given to initErrorAndLoading reads flag to decide whether to call initData again. Search
 * callbacks through onSuc only record the latest key and type.
 */
package com.qs10000.jls.yz.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.Interface.OnItemClickListener;
import com.qs10000.jls.yz.Interface.SearchListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.HelpCenterActivity;
import com.qs10000.jls.yz.activities.WebViewActivity;
import com.qs10000.jls.yz.adapter.RuleInfoAdapter;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.bean.FAQBean;
import com.qs10000.jls.yz.bean.RuleInfoBean;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RuleFragment extends BaseFragment implements SearchListener{
    private RecyclerView rv;
    private RuleInfoAdapter adapter;
    private LinearLayout layout_null;
    private ExpandableListView elv;
    private List<String> groups = new ArrayList<>();
    private List<String> childs = new ArrayList<>();
    private List<FAQBean.AdditionDictsBean> datas = new ArrayList<>();
    /**
     * Backs the adapter, which is built over this exact instance. It is cleared and refilled
     * rather than reassigned, so the adapter keeps showing the current data.
     */
    private List<RuleInfoBean.ListBean> list = new ArrayList<>();
    /**
     * Records which request last failed, for the retry handler: 0 before any failure, 1 after
     * initData fails.
     */
    private int flag = 0;
    private String key;
    private int stype = 0;
    @Override
    protected int inflateView() {
        return R.layout.layout_rule_fragment;
    }

    @Override
    protected void initView(View view) {
        ((HelpCenterActivity) getActivity()).setOnSearchListener(this,1);
        adapter = new RuleInfoAdapter(mContext,R.layout.layout_rule_info_item,list);
        rv = view.findViewById(R.id.fragment_layout_rule_rv);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://" + list.get(pos).url);
                bundle.putBoolean("isXieyi", false);
                bundle.putBoolean("isEnsure", false);
                bundle.putString("type", "2");
                bundle.putString("title", list.get(pos).name);
                readyGo(WebViewActivity.class, bundle);
            }
        });
        rv.setAdapter(adapter);
        layout_null = view.findViewById(R.id.fragment_layout_null_tip);
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                // Only flag 1 reloads the rules; while flag is still 0 the retry tap does nothing.
                if (flag == 1) {
                    initData();
                } else if (flag == 2) {
                    Logger.i(key + "---" + stype);
                }
            }
        });
        // The first load starts only after the adapter is attached, so the filled list is drawn as
        // soon as it arrives.
        initData();
    }
    private void initData() {
        showLoading();
        OkGo.<RuleInfoBean>post(UrlConstant.RULE_INFO).params(params)
                .execute(new JsonCallBack<RuleInfoBean>(RuleInfoBean.class) {
            @Override
            public void onSuccess(Response<RuleInfoBean> response) {
                hideErrorAndLoading();
                // Only code 200 counts as success. Any other code leaves the current list as it
                // was and shows the server's msg as a toast.
                if (response.body().code == 200) {
                    RuleInfoBean data = response.body().data;
                    // A reload replaces the rules shown before.
                    list.clear();
                    list.addAll(data.list);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(mContext, response.body().msg);
                }

            }

            @Override
            public void onError(Response<RuleInfoBean> response) {
                super.onError(response);
                hideErrorAndLoading();
                // flag 1 lets the retry text load the rules again.
                flag = 1;
                showError();
            }
        });

    }
    @Override
    public void onSuc(String key, int stype) {
        Logger.i("rule::"+ key + "," + stype);
        this.key = key;
        this.stype = stype;
    }

    private void searchKey(String key, int stype) {
        if (!TextUtils.isEmpty(key) && !key.equals("") && key != null) {
            showLoading();
            OkGo.<FAQBean>post(UrlConstant.getFAQ).params("type", stype).params("condition", key)
                    .execute(new JsonCallBack<FAQBean>(FAQBean.class) {
                public void onSuccess(Response<FAQBean> response) {
                    // The three lists are cleared before datas is replaced, so any earlier result
                    // is dropped even when the new one is empty.
                    datas.clear();
                    groups.clear();
                    childs.clear();
                    hideErrorAndLoading();
                    FAQBean data = response.body().data;
                    datas = data.additionDicts;
                    Logger.i("rule" + datas.size());
                    if (datas.size() == 0) {
                        layout_null.setVisibility(View.VISIBLE);
                        elv.setVisibility(View.GONE);
                    } else {
                        layout_null.setVisibility(View.GONE);
                        elv.setVisibility(View.VISIBLE);
                        for (int i = 0; i < datas.size(); i++) {
                            groups.add(datas.get(i).title);
                            childs.add(datas.get(i).content);

                        }

                        adapter.notifyDataSetChanged();

                    }
                }

                public void onError(Response<FAQBean> response) {
                    super.onError(response);
                    hideErrorAndLoading();
                    flag = 2;
                    showError();
                }
            });
        } else {
            layout_null.setVisibility(View.GONE);
            elv.setVisibility(View.VISIBLE);
            initData();
        }

    }
}

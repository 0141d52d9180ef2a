/*
 * Shows a list of questions whose titles expand to their answers, loaded from the FAQ endpoint
 * with type 1 and reloaded when the hosting help activity passes a search key to onSuc. Each
 * successful response clears the shared groups and childs lists and refills them in the same index
 * order, so title i always pairs with content i, then notifies the adapter. flag records which
 * request failed last, so the error view's retry repeats it. A failed full load sets 1 and a
 * failed search sets 2, which retries with the saved key and stype. An empty search key falls back
 * to the full unfiltered list.
 */
package com.qs10000.jls.yz.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.Interface.SearchListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.HelpCenterActivity;
import com.qs10000.jls.yz.adapter.MyExpanableAdapter;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.bean.FAQBean;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题Fragment
 */

public class FAQFragment extends BaseFragment implements SearchListener {

    /**
     * Tip view shown in place of the list when a search returns zero entries.
     */
    private LinearLayout layout_null;
    private ExpandableListView elv;
    private MyExpanableAdapter adapter;

    /**
     * Handed once to the adapter in initView and afterwards only cleared and refilled, never
     * reassigned.
     */
    private List<String> groups = new ArrayList<>();
    private List<String> childs = new ArrayList<>();
    /**
     * Reassigned to each response's list, so the clear() before reassignment empties the previous
     * response's list.
     */
    private List<FAQBean.AdditionDictsBean> datas = new ArrayList<>();
    private SearchListener listener;
    private String key;
    /**
     * 0 until a request fails; 1 makes retry reload the full list, 2 makes it repeat the last
     * search.
     */
    private int flag = 0;
    private int stype = 0;

    @Override
    protected int inflateView() {
        return R.layout.layout_faq_fragment;
    }

    @Override
    protected void initView(View view) {
        ((HelpCenterActivity) getActivity()).setOnSearchListener(this, 0);
        layout_null = view.findViewById(R.id.fragment_layout_null_tip);
        elv = view.findViewById(R.id.fragment_layout_help_lv);
        elv.setGroupIndicator(null);
        elv.setDivider(null);
        adapter = new MyExpanableAdapter(getContext(), groups, childs);
        elv.setAdapter(adapter);
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                // Any other value of flag, such as the initial 0, makes retry do nothing.
                if (flag == 1) {
                    initData();
                } else if (flag == 2) {
                    Logger.i(key + "---" + stype);
                    searchKey(key, stype);
                }
            }
        });
        initData();
    }

    private void initData() {
        showLoading();
        // The unfiltered load always sends type 1, while a search sends the caller's stype
        // instead.
        OkGo.<FAQBean>post(UrlConstant.getFAQ).params("type", 1).execute(new JsonCallBack<FAQBean>(FAQBean.class) {
            @Override
            public void onSuccess(Response<FAQBean> response) {
                datas.clear();
                groups.clear();
                childs.clear();
                hideErrorAndLoading();
                FAQBean result = response.body().data;
                Logger.i(result.additionDicts.toString() + "，" + result.additionDicts.size());
                // An empty additionDicts leaves the list blank; only searchKey toggles the
                // empty-result tip.
                datas = result.additionDicts;
                for (int i=0;i<datas.size();i++){
                    groups.add(datas.get(i).title);
                    childs.add(datas.get(i).content);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<FAQBean> response) {
                super.onError(response);
                hideErrorAndLoading();
                flag = 1;
                showError();
            }
        });
    }

    @Override
    public void onSuc(String key, int stype) {
        Logger.i("搜索::" + key+"。。"+stype);
        this.key = key;
        this.stype = stype;
        searchKey(key, stype);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void searchKey(String key, int stype) {
        // An empty key restores the list view, hides the tip and falls back to the full unfiltered
        // load.
        if (TextUtils.isEmpty(key) || key.equals("") || key == null) {
            layout_null.setVisibility(View.GONE);
            elv.setVisibility(View.VISIBLE);
            initData();
            return;
        }else{
            showLoading();
            // A search sends both the category in "type" and the typed text in "condition" to the
            // same FAQ endpoint.
            OkGo.<FAQBean>post(UrlConstant.getFAQ).params("type", stype).params("condition", key).execute(new JsonCallBack<FAQBean>(FAQBean.class) {
                @Override
                public void onSuccess(Response<FAQBean> response) {
                    datas.clear();
                    groups.clear();
                    childs.clear();
                    hideErrorAndLoading();
                    FAQBean result = response.body().data;
                    datas = result.additionDicts;
                    Logger.i("faq" + datas.size());

                    // Zero matches hide the list and show the tip; otherwise the list is shown and
                    // refilled in index order as in initData.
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

                @Override
                public void onError(Response<FAQBean> response) {
                    super.onError(response);
                    hideErrorAndLoading();
                    // Marks the search as the request to repeat when the user taps retry.
                    flag = 2;
                    showError();
                }
            });
        }

    }

}

/*
 * Supplies the news layout to the base fragment and, when its view is built, fills pnews with ten
 * entries.
 */
package com.qs10000.jls.yz.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.adapter.MyNewsAdapter;
import com.qs10000.jls.yz.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PakegeNewFragment extends BaseFragment {

    private MyNewsAdapter adapter;
    private RecyclerView recy;
    private TextView tvNone;

    @Override
    protected void initView(View view) {
        initData();
    }

    private List<String> pnews;

    /**
     * Each call replaces pnews with a new list, so rebuilding the view still leaves ten entries,
     * each the one-letter literal "i".
     */
    private void initData() {
        pnews =new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            pnews.add("i");
        }
    }

    @Override
    protected int inflateView() {
        return R.layout.layout_fragment_news;
    }

}

/*
 * Binds String items to rows of the given layout through BaseAdapter, but convert sets nothing on
 * any row.
 */
package com.qs10000.jls.yz.adapter;

import android.content.Context;

import java.util.List;

public class MyNewsAdapter extends BaseAdapter<String,BaseViewHolder> {


    public MyNewsAdapter(Context context, int res) {
        super(context, res);
    }

    public MyNewsAdapter(Context context, int res, List<String> datas) {
        super(context, res, datas);
    }

    @Override
    protected void convert(BaseViewHolder holder, String bean) {

    }
}

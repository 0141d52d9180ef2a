/*
 * Feeds an ExpandableListView from two parallel string lists, inflating group and child rows or
 * reusing the recycled convertView.
 */
package com.qs10000.jls.yz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.qs10000.jls.yz.R;

import java.util.List;

/**
 * FAQ list: each group row is a question title and opens to one child row, its answer. groups
 * and childs are index-aligned and read by reference.
 */
public class MyExpanableAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> groups;
    private List<String> childs;

    public MyExpanableAdapter(Context context, List<String> groups, List<String> childs) {
        this.mContext = context;
        this.groups = groups;
        this.childs = childs;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group has its one answer only while childs reaches its index. With 3 groups and 2
        // childs, group 2 opens to nothing, so getChild is never asked for index 2.
        return groupPosition < childs.size() ? 1 : 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has at most one child; the answer is chosen
        // by groupPosition.
        return childs.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group, only 0 arrives here.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that shift when the lists change, so the list is told not to
        // rely on them.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflated only when no recycled row is given; a recycled row just gets new text.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_faq_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_faq_group)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_faq_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_faq_child)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows cannot be selected, so tapping one does nothing.
        return false;
    }
}

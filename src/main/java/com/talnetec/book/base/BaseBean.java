/*
 * Generic ListView adapter for one row layout: getView inflates that layout once per recycled row
 * and keeps a BaseViewHolder in the row's tag. It then hands the holder, the item and the position
 * to the subclass's setData. refreshData replaces the list and loadMoreData extends it, and both
 * notify the view.
 */
package com.talnetec.book.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-layout list adapter over a List; rows are bound through setData. Anonymous subclasses
 * call their enclosing class's members, so nothing else here may be non-private.
 */
public abstract class BaseBean<T> extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final int mLayoutId;
    private List<T> mList;

    public BaseBean(Context context, List<T> list, int layoutId) {
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        // A null list becomes an empty one, so getCount and getItem work on it.
        mList = list == null ? new ArrayList<T>() : list;
    }

    public abstract void setData(BaseViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent for its layout params but not attached; the adapter view
            // attaches the row itself.
            convertView = mInflater.inflate(mLayoutId, parent, false);
            holder = new BaseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        setData(holder, getItem(position), position);
        return convertView;
    }

    public void refreshData(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public void loadMoreData(List<T> list) {
        if (list != null) {
            // Copies into a new ArrayList first, so the previously held list is left unchanged and
            // fixed-size lists can still be extended.
            mList = new ArrayList<>(mList);
            mList.addAll(list);
        }
        // Notifies even when list is null, which only redraws the current rows.
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mList;
    }
}

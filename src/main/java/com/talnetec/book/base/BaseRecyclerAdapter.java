/*
 * Holds the inflater and the data list shared by RecyclerView adapters; subclasses bind the rows,
 * and getItemCount treats a null list as zero items.
 */
package com.talnetec.book.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.List;

/**
 * RecyclerView adapter base holding the inflater and the data list.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected LayoutInflater inflater;
    protected List<T> mDatas;

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        inflater = LayoutInflater.from(context);
        // Stored by reference, so outside changes to the list show up after a notify.
        mDatas = datas;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}

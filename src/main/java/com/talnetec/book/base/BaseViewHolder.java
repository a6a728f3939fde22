/*
 * Caches the child views of one row by id, so findViewById runs once per id per row.
 */
package com.talnetec.book.base;

import android.util.SparseArray;
import android.view.View;

/**
 * Per-row view cache for BaseBean.
 */
public class BaseViewHolder {

    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A missing id stores null, which triggers a new search next time; the unchecked cast
            // means a wrong V fails in the caller.
            views.put(viewId, view);
        }
        return (V) view;
    }
}

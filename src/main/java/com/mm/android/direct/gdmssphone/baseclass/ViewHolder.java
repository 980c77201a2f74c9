/*
 * Caches child views of a list row. getViewHolder inflates a new row and stores a holder in its
 * tag, or reads the holder back from a recycled row, and findViewById remembers each view it finds
 * by id.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

    private View mContent;
    private SparseArray<View> sparseArray;

    public ViewHolder() {

    }

    public static ViewHolder getViewHolder(int layoutId, View view, Context context, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            view.setTag(holder);
            holder.mContent = view;
            holder.sparseArray = new SparseArray<>();
        } else {
            holder = (ViewHolder) view.getTag();
        }

        return holder;
    }

    /**
     * An id that is not found is cached as null and searched again on the next call.
     */
    public View findViewById(int id) {
        View view = sparseArray.get(id);
        if (view == null) {
            view = mContent.findViewById(id);
            sparseArray.put(id, view);
        }

        return view;
    }

    public View getView() {
        return mContent;
    }
}

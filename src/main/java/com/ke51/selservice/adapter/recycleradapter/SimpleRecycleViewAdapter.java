/*
 * Subclasses supply setup(), which onBindViewHolder calls with the holder, the position and the
 * item at that position. The list is kept by reference, so changes show after the usual notify
 * calls. Holders cache the views they look up.
 */
package com.ke51.selservice.adapter.recycleradapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One row layout for every item of a live list; setup binds a row.
 */
public abstract class SimpleRecycleViewAdapter<T> extends RecyclerView.Adapter<SimpleRecycleViewAdapter.SimpleRecyclerHolder> {
    private final Context mContext;
    private final List<T> mData;
    private final int mLayoutRes;

    public SimpleRecycleViewAdapter(Context context, List<T> data, int layoutRes) {
        mContext = context;
        mData = data;
        mLayoutRes = layoutRes;
    }

    @Override
    public SimpleRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false: the RecyclerView attaches rows itself, but the parent still supplies
        // the layout params.
        return new SimpleRecyclerHolder(LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(SimpleRecyclerHolder holder, int position) {
        setup(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mData == null ? 0 : mData.size();
    }

    protected abstract void setup(SimpleRecyclerHolder holder, int position, T data);

    public static class SimpleRecyclerHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> mViews = new SparseArray<>();

        public SimpleRecyclerHolder(View itemView) {
            super(itemView);
        }

        public View findView(int id) {
            View view = mViews.get(id);
            // A view found once is reused; an id with no view stays null and is searched again on
            // the next call.
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return view;
        }
    }
}

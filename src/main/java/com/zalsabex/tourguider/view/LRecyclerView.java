package com.zalsabex.tourguider.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView with an optional empty view. The empty view is shown only when showing it is
 * allowed (setEmptyViewVisible, off by default) and the adapter has no items. Only the empty view's
 * visibility changes; the list itself stays visible.
 */
public class LRecyclerView extends RecyclerView {

    private View mEmptyView;
    // off until the caller allows it, e.g. after the first response, so nothing flashes on load
    private boolean mEmptyViewVisible = false;
    // the adapter mDataObserver is registered with
    private Adapter mObservedAdapter;

    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public LRecyclerView(Context context) {
        super(context);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Stop watching the old adapter before the new one replaces it.
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterAdapterDataObserver(mDataObserver);
            mObservedAdapter = null;
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
            mObservedAdapter = adapter;
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        checkIfEmpty();
    }

    public void setEmptyViewVisible(boolean visible) {
        mEmptyViewVisible = visible;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (mEmptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        mEmptyView.setVisibility(mEmptyViewVisible && empty ? View.VISIBLE : View.GONE);
    }
}

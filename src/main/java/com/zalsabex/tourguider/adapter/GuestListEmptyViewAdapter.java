/*
 * Shows a single placeholder row for an empty guest list: an image, a hint and an optional
 * sub-hint, all taken as resource ids from a ViewData. getItemCount is fixed at 1, so the row
 * appears whenever this adapter is attached. A ViewData field of 0 means that part is not set.
 */
package com.zalsabex.tourguider.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.tourguider.R;

public class GuestListEmptyViewAdapter extends RecyclerView.Adapter<GuestListEmptyViewAdapter.ViewHolder> {
    /**
     * Read on every bind and holds resource ids, so it must be non-null by the time the row binds.
     */
    private ViewData viewData;

    public static class ViewData {
        public int hint;
        public int emptyImage;
        public int subHint;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView mIvEmptyImage;
        public TextView mTvHint;
        public TextView mTvSubHint;

        public ViewHolder(View v) {
            super(v);
            mIvEmptyImage = (ImageView)v.findViewById(R.id.iv_empty_view);
            mTvHint = (TextView)v.findViewById(R.id.tv_empty_view_hint);
            mTvSubHint = (TextView)v.findViewById(R.id.tv_empty_view_sub_hint);
        }
    }

    public GuestListEmptyViewAdapter(ViewData viewData) {
        this.viewData = viewData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convert_view_guest_empty_view, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mIvEmptyImage.setImageResource(viewData.emptyImage);
        // A hint of 0 keeps whatever text the layout already holds, since 0 is never a valid
        // resource id.
        if (viewData.hint != 0) {
            holder.mTvHint.setText(viewData.hint);
        }
        // The sub-hint view is shown only for a non-zero id and hidden with GONE otherwise, so it
        // takes no space.
        if (viewData.subHint != 0) {
            holder.mTvSubHint.setVisibility(View.VISIBLE);
            holder.mTvSubHint.setText(viewData.subHint);
        } else {
            holder.mTvSubHint.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}

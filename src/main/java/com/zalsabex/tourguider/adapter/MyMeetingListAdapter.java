/*
 * Lists the user's meetings as RecyclerView rows showing a status label and colour, the meeting
 * subject, the sign-up count and a poster loaded with Glide. Data comes from setList and is read
 * by position in onBindViewHolder. Two parallel helpers map the status code to text and to colour,
 * so they must be kept in step. Row taps go to an optional listener that is looked up at click
 * time.
 */
package com.zalsabex.tourguider.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.constant.EDdcdImageType;
import com.zalsabex.tourguider.constant.EMyMeetingType;
import com.zalsabex.tourguider.util.DdcdImageUtil;
import com.zalsabex.tourguider.vo.MeetingBaseInfoVo;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * My meeting list adapter.
 */
public class MyMeetingListAdapter extends RecyclerView.Adapter<MyMeetingListAdapter.ViewHolder> {
    /**
     * Supplies the strings, colours and the Glide lifecycle.
     */
    private Context mContext;
    /**
     * Held by reference and replaced only through setList, which rejects null, so it is never
     * null.
     */
    private List<MeetingBaseInfoVo> mList;
    private OnItemClickListener mOnItemClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public TextView mTvMeetingType;
        public TextView mTvMeetingTitle;
        public TextView mTvApplyNum;
        public ImageView mIvPoster;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            mTvMeetingType = (TextView) v.findViewById(R.id.tv_meeting_type);
            mTvMeetingTitle = (TextView) v.findViewById(R.id.tv_meeting_title);
            mTvApplyNum = (TextView) v.findViewById(R.id.tv_apply_num);
            mIvPoster = (ImageView) v.findViewById(R.id.iv_poster);
        }
    }

    public MyMeetingListAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.convert_view_my_meeting, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        View v = holder.mView;
        final MeetingBaseInfoVo baseInfo = mList.get(position);

        // Meeting title
        holder.mTvMeetingTitle.setText(baseInfo.getMeetingSubject());

        // Meeting type
        holder.mTvMeetingType.setText(getMeetingTypeStr(baseInfo.getStatus()));
        // getMeetingTypeColor returns a colour resource id, which getColor resolves to an actual
        // colour value before it reaches setTextColor.
        holder.mTvMeetingType.setTextColor(mContext.getResources()
                .getColor(getMeetingTypeColor(baseInfo.getStatus())));

        // People joined
        holder.mTvApplyNum.setText(baseInfo.getApplyNum() + "人报名");

        // Poster
        Glide.with(mContext)
                .load(DdcdImageUtil.formatImageUrl(baseInfo.getMeetingImg(), EDdcdImageType.LIST_IMAGE_SIZE))
                .placeholder(R.mipmap.bg_poster_3rd)
                .into(holder.mIvPoster);

        // Set click listener
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound, together with the bound
                // meeting.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, baseInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * junit's Assert throws AssertionFailedError on a null list. No notify is sent, so the caller
     * must refresh the RecyclerView.
     */
    public void setList(List<MeetingBaseInfoVo> list) {
        Assert.assertNotNull(list);
        mList = list;
    }

    /**
     * Unknown status codes get an empty label, while getMeetingTypeColor gives them the secondary
     * colour. Both helpers test the same three codes in the same order, so a new status needs an
     * entry in each.
     */
    private String getMeetingTypeStr(int meetingType) {
        return meetingType == EMyMeetingType.VERIFYING.code() ?
                mContext.getResources().getString(R.string.label_my_meeting_type_verifying) :
            meetingType == EMyMeetingType.PROCESSING.code() ?
                    mContext.getResources().getString(R.string.label_my_meeting_type_processing) :
            meetingType == EMyMeetingType.FINISH.code() ?
                    mContext.getResources().getString(R.string.label_my_meeting_type_finish) :
                    "";
    }

    /**
     * Unknown status codes get the secondary text colour.
     */
    private int getMeetingTypeColor(int meetingType) {
        return meetingType == EMyMeetingType.VERIFYING.code() ?
                R.color.myMeetingTypeVerifying :
            meetingType == EMyMeetingType.PROCESSING.code() ?
                    R.color.myMeetingTypeProcessing :
                    meetingType == EMyMeetingType.FINISH.code() ?
                            R.color.myMeetingTypeFinish :
                            R.color.textSecondary;
    }

    /**
     * Set item click listener
     * @param listener
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Item click listener
     */
    public interface OnItemClickListener {
        void onItemClick(int position, MeetingBaseInfoVo baseInfo);
    }
}

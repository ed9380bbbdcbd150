/*
 * Binds a list of guest trip orders into RecyclerView rows, each showing order and car type icons,
 * dispatch status, guest contact, trip number and time, car details and the meeting's date span.
 * Data enters through setList and is read by position in onBindViewHolder. That method also wires
 * the row and its two buttons to listeners registered through the setters. Button presses carry an
 * ActionType, so a single OnButtonClickListener handles both change and cancel. Listeners are read
 * at click time, so they may be set after binding, and a null listener makes the click do nothing.
 */
package com.zalsabex.tourguider.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.constant.ECarType;
import com.zalsabex.tourguider.constant.EOrderType;
import com.zalsabex.tourguider.util.DateUtil;
import com.zalsabex.tourguider.util.StringUtil;
import com.zalsabex.tourguider.vo.GuestOrderInfoVo;

import java.util.ArrayList;
import java.util.List;

public class ChangeItineraryAdapter extends RecyclerView.Adapter<ChangeItineraryAdapter.ViewHolder> {
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private OnButtonClickListener mOnButtonClickListener;
    /**
     * Never null: it starts empty and setList swaps a null argument for a new empty list, so
     * getItemCount and get(position) need no null check. The list passed to setList is held by
     * reference, not copied.
     */
    private List<GuestOrderInfoVo> mList;

    /**
     * Tells the single button listener which of the row's two buttons was pressed.
     */
    public enum ActionType {
        CHANGE_ITINERARY,
        CANCEL_ITINERARY
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public final View mView;
        public Button mBtnChangeItinerary;
        public Button mBtnCancelItinerary;
        public ImageView mIvOrderType;
        public ImageView mIvCarType;
        public TextView mTvGuestName;
        public TextView mTvAssignedStatus;
        public TextView mTvPhone;
        public TextView mTvTripNumber;
        public TextView mTvTripTime;
        public TextView mTvCarInfo;
        public TextView mTvMeetingTitle;
        public TextView mTvMeetingTime;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            mBtnChangeItinerary = (Button) v.findViewById(R.id.btn_change_itinerary);
            mBtnCancelItinerary = (Button) v.findViewById(R.id.btn_cancel_itinerary);
            mIvOrderType = (ImageView) v.findViewById(R.id.iv_order_type);
            mIvCarType = (ImageView) v.findViewById(R.id.iv_car_type);
            mTvGuestName = (TextView) v.findViewById(R.id.tv_guest_name);
            mTvAssignedStatus = (TextView) v.findViewById(R.id.tv_assigned_status);
            mTvPhone = (TextView) v.findViewById(R.id.tv_phone);
            mTvTripNumber = (TextView) v.findViewById(R.id.tv_trip_num);
            mTvTripTime = (TextView) v.findViewById(R.id.tv_trip_time);
            mTvCarInfo = (TextView) v.findViewById(R.id.tv_car_info);
            mTvMeetingTitle = (TextView) v.findViewById(R.id.tv_meeting_title);
            mTvMeetingTime = (TextView) v.findViewById(R.id.tv_meeting_time);
        }
    }

    public ChangeItineraryAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convert_view_change_itinerary, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        View v = holder.mView;
        Button btnChangeItinerary = holder.mBtnChangeItinerary;
        Button btnCancelItinerary = holder.mBtnCancelItinerary;
        // RecyclerView passes a position in 0..getItemCount()-1, so this lookup stays in range as
        // long as mList is still the list whose size the adapter last reported.
        final GuestOrderInfoVo tripInfo = mList.get(position);

        setOrderType(holder.mIvOrderType, tripInfo.getOrderType());
        setCarType(holder.mIvCarType, tripInfo.getCarType());
        // A row counts as dispatched exactly when its car model is non-empty. The car info block
        // below uses the same test, so the status label and the car details always agree.
        setAssignedStatus(holder.mTvAssignedStatus, !StringUtil.isNullOrEmpty(tripInfo.getCarModel()));
        holder.mTvGuestName.setText(tripInfo.getPassenger());
        holder.mTvPhone.setText(tripInfo.getTelephone());
        holder.mTvTripNumber.setText(tripInfo.getTripNumber());
        holder.mTvTripTime.setText(DateUtil.formatCommonTimeStr(tripInfo.getTripTime()));
        // The car info text is only filled when a car model exists, and cleared otherwise.
        if (!StringUtil.isNullOrEmpty(tripInfo.getCarModel())) {
            // A null plate becomes "" so it is not printed as "null". For example, model "Sedan"
            // with no plate shows "Sedan " with a trailing space.
            String plateNumber = tripInfo.getPlateNumber() == null ? "" : tripInfo.getPlateNumber();
            holder.mTvCarInfo.setText(tripInfo.getCarModel() + " " + plateNumber);
        } else {
            // Cleared explicitly because holders are recycled and would otherwise keep the
            // previous row's car text.
            holder.mTvCarInfo.setText("");
        }
        holder.mTvMeetingTitle.setText(tripInfo.getMeetingSubject());
        // Shows the meeting span as "start-end", with each side formatted by
        // DateUtil.formatCommonDateStr.
        holder.mTvMeetingTime.setText(String.format("%s-%s", DateUtil.formatCommonDateStr(tripInfo.getStartTime()), DateUtil.formatCommonDateStr(tripInfo.getEndTime())));

        // The listener field is read inside onClick, not at bind time, so a listener set after
        // binding still receives clicks.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, tripInfo);
                }
            }
        });

        btnChangeItinerary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onButtonClick(position, tripInfo, ActionType.CHANGE_ITINERARY);
                }
            }
        });

        btnCancelItinerary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onButtonClick(position, tripInfo, ActionType.CANCEL_ITINERARY);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, GuestOrderInfoVo itineraryInfoVo);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    public interface OnButtonClickListener {
        void onButtonClick(int position, GuestOrderInfoVo itineraryInfoVo, ActionType actionType);
    }

    /**
     * Does not call notifyDataSetChanged, so the RecyclerView shows the new list only after the
     * caller notifies it.
     */
    public void setList(List<GuestOrderInfoVo> tripInfoList) {
        mList = tripInfoList == null ? new ArrayList<GuestOrderInfoVo>() : tripInfoList;
    }

    /**
     * Picks one of two fixed labels from the flag computed in onBindViewHolder.
     */
    private void setAssignedStatus(TextView tv, boolean assigned) {
        if (assigned) {
            tv.setText("已派车");
        } else {
            tv.setText("等待派车");
        }
    }

    /**
     * Codes other than PICK and SEND leave the icon unchanged.
     */
    private void setOrderType(ImageView iv, int orderType) {
        if (orderType == EOrderType.PICK.code()) {
            iv.setImageResource(R.mipmap.ic_car_type_pick);
        } else if (orderType == EOrderType.SEND.code()) {
            iv.setImageResource(R.mipmap.ic_car_type_send);
        }
    }

    /**
     * Unknown car type codes hide the icon with GONE, and each known code sets it back to VISIBLE.
     * A holder recycled from a hidden row therefore shows its icon again.
     */
    private void setCarType(ImageView iv, int carType) {
        if (carType == ECarType.SPECIAL.code()) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.mipmap.ic_car_type_special);
        } else if (carType == ECarType.CARPOOL.code()) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.mipmap.ic_car_type_carpool);
        } else {
            iv.setVisibility(View.GONE);
        }
    }
}

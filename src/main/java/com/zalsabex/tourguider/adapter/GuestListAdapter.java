/*
 * Renders guest orders as RecyclerView rows in one of two modes chosen by setGuestType.
 * UNASSIGNED, the default, shows a selection radio and hides order status and driver details; any
 * other mode does the reverse. onBindViewHolder reads the GuestInfoVo at a position and fills
 * icons and texts through private helpers that map numeric codes to images and labels. Tapping a
 * row reports the guest's phone to the click listener. If a select listener is set, the tap also
 * flips the guest's selected flag, updates the radio and reports the new state. Mode and list are
 * plain fields, so changes show only when rows are rebound.
 */
package com.zalsabex.tourguider.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.constant.ECarType;
import com.zalsabex.tourguider.constant.EGuestType;
import com.zalsabex.tourguider.constant.EOrderType;
import com.zalsabex.tourguider.constant.ETripType;
import com.zalsabex.tourguider.util.StringUtil;
import com.zalsabex.tourguider.vo.GuestInfoVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import junit.framework.Assert;

public class GuestListAdapter extends RecyclerView.Adapter<GuestListAdapter.ViewHolder> {
    private Context mContext;
    private List<GuestInfoVo> mList;
    /**
     * Compared only against UNASSIGNED, so every other value gets the layout with order status and
     * driver details.
     */
    private EGuestType mGuestType;
    private GuestListAdapter.OnItemClickListener mOnItemClickListener;
    private OnItemSelectListener mOnItemSelectListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public ImageView mIvRadio;
        public ImageView mIvOrderType;
        public ImageView mIvCarType;
        public TextView mTvGuestName;
        public TextView mTvPhone;
        public TextView mTvCarModel;
        public TextView mTvTripTime;
        public TextView mTvTripInfo;
        public TextView mTvOrderStatus;
        public TextView mTvDriverInfo;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            mIvRadio = (ImageView) v.findViewById(R.id.iv_radio);
            mIvOrderType = (ImageView) v.findViewById(R.id.iv_itinerary_type);
            mIvCarType = (ImageView) v.findViewById(R.id.iv_car_type);
            mTvGuestName = (TextView) v.findViewById(R.id.tv_guest_name);
            mTvTripInfo = (TextView) v.findViewById(R.id.tv_schedule);
            mTvPhone = (TextView) v.findViewById(R.id.tv_phone);
            mTvTripTime = (TextView) v.findViewById(R.id.tv_time);
            mTvCarModel = (TextView) v.findViewById(R.id.tv_car_model);
            mTvDriverInfo = (TextView) v.findViewById(R.id.tv_driver_info);
            mTvOrderStatus = (TextView) v.findViewById(R.id.tv_order_status);
        }
    }

    public GuestListAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
        mGuestType = EGuestType.UNASSIGNED;
    }

    @Override
    public GuestListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.convert_view_guest, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GuestInfoVo guestInfo = mList.get(position);
        // Captured before the listener is built, so the click reports the phone the row was bound
        // with.
        final String phone = guestInfo.getTelephone();
        View v = holder.mView;

        // Visibility is set before setDriverInfo runs, so that helper's GONE for a missing driver
        // name overrides the VISIBLE set here.
        if (mGuestType == EGuestType.UNASSIGNED) {
            holder.mIvRadio.setVisibility(View.VISIBLE);
            holder.mTvOrderStatus.setVisibility(View.GONE);
            holder.mTvDriverInfo.setVisibility(View.GONE);
        } else {
            holder.mIvRadio.setVisibility(View.GONE);
            holder.mTvOrderStatus.setVisibility(View.VISIBLE);
            holder.mTvDriverInfo.setVisibility(View.VISIBLE);
        }

        // Selection state lives on the GuestInfoVo, so a reused holder has its radio restored from
        // the model.
        holder.mIvRadio.setSelected(guestInfo.isSelected());
        holder.mTvGuestName.setText(guestInfo.getPassenger());
        holder.mTvPhone.setText(guestInfo.getTelephone());
        holder.mTvCarModel.setText(guestInfo.getCarModel());

        setOrderType(holder.mIvOrderType, guestInfo.getOrderType());
        setCarType(holder.mIvCarType, guestInfo.getCarType());
        setTripInfo(holder.mTvTripInfo, guestInfo.getTripNumber(), guestInfo.getTripType());
        setTripTime(holder.mTvTripTime, guestInfo.getTripTime(), guestInfo.getOrderType());
        setOrderStatus(holder.mTvOrderStatus, guestInfo.getOrderStatus());
        setDriverInfo(holder.mTvDriverInfo, guestInfo.getDriverName(), guestInfo.getDriverPhone(), guestInfo.getPlateNumber());

        // Both listeners may fire on the same tap: the click listener first, then the selection
        // toggle.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, phone);
                }

                if (mOnItemSelectListener != null) {
                    // The model is toggled first and then mirrored on the radio, so the flag
                    // passed to onItemSelect matches what the row shows. For example, an
                    // unselected guest becomes selected and the listener gets true.
                    guestInfo.setSelected(!guestInfo.isSelected());
                    holder.mIvRadio.setSelected(guestInfo.isSelected());
                    mOnItemSelectListener.onItemSelect(position, guestInfo, guestInfo.isSelected());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Set data list
     *
     * @param list
     */
    public void setList(List<GuestInfoVo> list) {
        // junit's Assert throws AssertionFailedError on null, so a null list fails here rather
        // than later in getItemCount. The list is kept by reference and no notify is sent.
        Assert.assertNotNull(list);
        mList = list;
    }

    /**
     * Set guest type
     *
     * @param type assigned or not
     */
    public void setGuestType(EGuestType type) {
        mGuestType = type;
    }

    /**
     * Set item click listener
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Item click listener
     */
    public interface OnItemClickListener {
        void onItemClick(int position, String phone);
    }

    /**
     * Set item select listener
     * @param listener
     */
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mOnItemSelectListener = listener;
    }

    /**
     * Item select listener
     */
    public interface OnItemSelectListener {
        void onItemSelect(int position, GuestInfoVo guestInfoVo, boolean isSelect);
    }

    private void setOrderType(ImageView iv, int orderType) {
        if (orderType == EOrderType.PICK.code()) {
            iv.setImageResource(R.mipmap.ic_car_type_pick);
        } else if (orderType == EOrderType.SEND.code()) {
            iv.setImageResource(R.mipmap.ic_car_type_send);
        }
    }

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

    /**
     * Prefixes the trip number with a flight or high-speed rail label. Other trip types leave the
     * text unchanged.
     */
    private void setTripInfo(TextView tv, String tripNumber, int tripType) {
        if (tripType == ETripType.FLIGHT.code()) {
            tv.setText("航班 " + tripNumber);
        } else if (tripType == ETripType.HIGH_SPEED_RAIL.code()) {
            tv.setText("高铁 " + tripNumber);
        }
    }

    /**
     * Formats tripTime with buildDateStr and appends one suffix for PICK and another for SEND.
     * Other order codes leave the text unchanged.
     */
    private void setTripTime(TextView tv, long tripTime, int orderType) {
        if (orderType == EOrderType.PICK.code()) {
            tv.setText(buildDateStr(tripTime) + " 抵达");
        } else if (orderType == EOrderType.SEND.code()) {
            tv.setText(buildDateStr(tripTime) + " 出发");
        }
    }

    /**
     * Codes 1 to 5 each pick their own label. Any other code, including 0, keeps the initial
     * default label.
     */
    private void setOrderStatus(TextView tv, int orderStatus) {
        String orderStatusStr = "未派车辆";
        switch (orderStatus) {
            case 1:
                orderStatusStr = "已派车辆";
                break;
            case 2:
                orderStatusStr = "前往起点";
                break;
            case 3:
                orderStatusStr = "已到起点";
                break;
            case 4:
                orderStatusStr = "客人下车";
                break;
            case 5:
                orderStatusStr = "行程结束";
                break;
        }
        tv.setText(orderStatusStr);
    }

    /**
     * A missing driver name hides the view. Otherwise the name, phone and plate are joined with
     * double spaces after a fixed driver label.
     */
    private void setDriverInfo(TextView tv, String driverName, String driverPhone, String plateNumber) {
        if (StringUtil.isNullOrEmpty(driverName)) {
            tv.setVisibility(View.GONE);
        } else {
            String driverInfo = String.format("驾驶员： %s  %s  %s", driverName, driverPhone, plateNumber);
            tv.setText(driverInfo);
        }
    }

    /**
     * According to timestamp build date string like: 1998xxxx
     *
     * @param timestamp time stamp
     * @return date string
     */
    private String buildDateStr(long timestamp) {
        // Calendar.getInstance uses the device's default time zone, so the same timestamp can fall
        // on different days on devices in different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        // Calendar.MONTH counts from 0, hence the +1, and %02d pads month and day to two digits.
        // For example, month index 2 with day 5 yields the year followed by "0305".
        return String.format("%s%02d%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }
}

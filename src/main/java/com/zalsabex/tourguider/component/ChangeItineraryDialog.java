package com.zalsabex.tourguider.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.util.DateUtil;

import java.util.Calendar;

/**
 * Dialog for changing a guest's trip: a flight/train number and an arrival time. The time is
 * picked by the host (onChooseTime) and handed back through setTime. The host decides in
 * onDialogSubmit whether the input is accepted; only then does the dialog close.
 */
public class ChangeItineraryDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogClickListener {
        void onDialogClose(Dialog dialog);

        /**
         * @param schedule 航班号/高铁车次, as typed
         * @param time     预计到达时间 in millis, 0 when none has been chosen
         * @return true to close the dialog
         */
        boolean onDialogSubmit(Dialog dialog, String schedule, long time);

        void onChooseTime();
    }

    private EditText mEtTripNumber;
    private TextView mTvTripTime;

    private OnDialogClickListener mOnDialogClickListener;
    // 0 until a time is chosen
    private long mTime;

    public ChangeItineraryDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_itinerary);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        mEtTripNumber = (EditText) findViewById(R.id.et_trip_number);
        mTvTripTime = (TextView) findViewById(R.id.tv_trip_time);

        mTvTripTime.setOnClickListener(this);
        findViewById(R.id.btn_dialog_submit).setOnClickListener(this);
        findViewById(R.id.tv_dialog_close).setOnClickListener(this);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mOnDialogClickListener = listener;
    }

    /**
     * @param month zero-based, as Calendar gives it
     */
    public void setTime(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, 0);
        mTime = calendar.getTimeInMillis();
        mTvTripTime.setText(DateUtil.formatCommonTimeStr(mTime));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_trip_time:
                if (mOnDialogClickListener != null) {
                    mOnDialogClickListener.onChooseTime();
                }
                break;
            case R.id.btn_dialog_submit:
                submit();
                break;
            case R.id.tv_dialog_close:
                dismiss();
                if (mOnDialogClickListener != null) {
                    mOnDialogClickListener.onDialogClose(this);
                }
                break;
        }
    }

    private void submit() {
        String schedule = mEtTripNumber.getText().toString();
        if (mOnDialogClickListener == null) {
            dismiss();
            return;
        }
        // A rejected input keeps the dialog open so it can be corrected.
        if (mOnDialogClickListener.onDialogSubmit(this, schedule, mTime)) {
            dismiss();
            // The dialog is reused for the next trip, so a submitted change is not carried over.
            clearInput();
        }
    }

    private void clearInput() {
        mEtTripNumber.setText("");
        mTvTripTime.setText("");
        mTime = 0;
    }
}

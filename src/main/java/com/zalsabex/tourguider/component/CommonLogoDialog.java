/*
 * Shows a two-button confirm dialog and turns either tap into one boolean callback: onClick checks
 * whether the tapped view is the submit button, dismisses, then notifies the listener if one is
 * set.
 */
package com.zalsabex.tourguider.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.zalsabex.tourguider.R;

/**
 * Confirm dialog with the app logo, used before cancelling a trip. Either button dismisses it and
 * reports the choice: true for 确定, false for 取消.
 */
public class CommonLogoDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogClickListener {
        void onDialogClick(Dialog dialog, boolean actionSubmit);
    }

    private OnDialogClickListener mOnDialogClickListener;

    public CommonLogoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_logo);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        findViewById(R.id.tv_dialog_submit).setOnClickListener(this);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mOnDialogClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Any view other than tv_dialog_submit counts as cancel, so only the submit id yields
        // true.
        boolean actionSubmit = view.getId() == R.id.tv_dialog_submit;
        // Dismissing before the callback means the listener sees a closed dialog and is free to
        // open another.
        dismiss();
        if (mOnDialogClickListener != null) {
            mOnDialogClickListener.onDialogClick(this, actionSubmit);
        }
    }
}

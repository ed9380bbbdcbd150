/*
 * Presents the share targets as a bottom sheet and maps the tapped view to a ShareType. The
 * constructor lays the window out full width at the bottom; onClick resolves the id to a type,
 * always dismisses, and calls the listener only for a real target, so cancel produces no callback.
 */
package com.zalsabex.tourguider.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zalsabex.tourguider.R;

/**
 * Bottom dialog with the share targets. Picking one dismisses the dialog and reports the target;
 * 取消 only dismisses it.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * One value per share button; every one of them is reported the same way, and the listener
     * decides what each does.
     */
    public enum ShareType {
        WECHAT, MOMENT, QQ, QQZONE, MESSAGE, LINK
    }

    public interface OnDialogClickListener {
        void onDialogShareClick(Dialog dialog, ShareType shareType);
    }

    private OnDialogClickListener mOnDialogClickListener;

    public ShareDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);

        // full width, at the bottom of the screen
        Window window = getWindow();
        // getWindow can return null, so the layout is applied only when a window exists; the
        // transparent background lets the layout's own shape show.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_share_moment).setOnClickListener(this);
        findViewById(R.id.tv_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_share_qqzone).setOnClickListener(this);
        findViewById(R.id.tv_share_message).setOnClickListener(this);
        findViewById(R.id.tv_share_link).setOnClickListener(this);
        findViewById(R.id.tv_share_cancel).setOnClickListener(this);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mOnDialogClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // null stays for cancel and for any unknown id, which is what suppresses the callback
        // below.
        ShareType shareType = null;
        switch (view.getId()) {
            case R.id.tv_share_wechat:
                shareType = ShareType.WECHAT;
                break;
            case R.id.tv_share_moment:
                shareType = ShareType.MOMENT;
                break;
            case R.id.tv_share_qq:
                shareType = ShareType.QQ;
                break;
            case R.id.tv_share_qqzone:
                shareType = ShareType.QQZONE;
                break;
            case R.id.tv_share_message:
                shareType = ShareType.MESSAGE;
                break;
            case R.id.tv_share_link:
                shareType = ShareType.LINK;
                break;
            case R.id.tv_share_cancel:
            default:
                break;
        }

        // Dismissed before notifying, so a listener that starts another screen leaves no dialog
        // behind.
        dismiss();
        if (shareType != null && mOnDialogClickListener != null) {
            mOnDialogClickListener.onDialogShareClick(this, shareType);
        }
    }
}

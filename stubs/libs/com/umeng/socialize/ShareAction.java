// Stand-in for the share SDK's share request, written from the app's calls.
// The share service is not rebuilt: share() hands the text to Android with a plain
// ACTION_SEND intent (type text/plain), whatever platform was chosen.
//   - withText only: EXTRA_TEXT is that text.
//   - withMedia(web): EXTRA_TEXT is "<title> <url>" (the given text, if any, takes the
//     title's place; empty parts are left out with their space) and EXTRA_SUBJECT is
//     the title when there is one. The description and thumbnail are not sent.
// The listener gets onStart, then onResult once the intent is started, or onError with
// the exception when starting fails.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMWeb mWeb;
    private String mText;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String text = mText;
        if (mWeb != null) {
            String lead = mText != null ? mText : mWeb.getTitle();
            text = join(lead, mWeb.getUrl());
            if (!TextUtils.isEmpty(mWeb.getTitle())) {
                intent.putExtra(Intent.EXTRA_SUBJECT, mWeb.getTitle());
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);

        if (mListener != null) {
            mListener.onStart(mPlatform);
        }
        try {
            mActivity.startActivity(intent);
        } catch (RuntimeException e) {
            if (mListener != null) {
                mListener.onError(mPlatform, e);
            }
            return;
        }
        if (mListener != null) {
            mListener.onResult(mPlatform);
        }
    }

    private static String join(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second == null ? "" : second;
        }
        if (TextUtils.isEmpty(second)) {
            return first;
        }
        return first + " " + second;
    }
}

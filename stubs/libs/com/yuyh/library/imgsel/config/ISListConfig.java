// Stand-in for the image selector's list settings, written from the app's calls.
// A plain settings object made by its Builder. ISListActivity uses the title, the title
// colours and the back icon; the selection, button, crop and camera options are only
// kept, since this stand-in always picks a single existing picture without cropping.
package com.yuyh.library.imgsel.config;

import android.graphics.Color;

public class ISListConfig {

    private final boolean mMultiSelect;
    private final int mBtnBgColor;
    private final int mBtnTextColor;
    private final String mTitle;
    private final int mTitleColor;
    private final int mTitleBgColor;
    private final boolean mNeedCrop;
    private final int[] mCropSize;
    private final boolean mNeedCamera;
    private final int mBackResId;

    private ISListConfig(Builder builder) {
        mMultiSelect = builder.mMultiSelect;
        mBtnBgColor = builder.mBtnBgColor;
        mBtnTextColor = builder.mBtnTextColor;
        mTitle = builder.mTitle;
        mTitleColor = builder.mTitleColor;
        mTitleBgColor = builder.mTitleBgColor;
        mNeedCrop = builder.mNeedCrop;
        mCropSize = builder.mCropSize;
        mNeedCamera = builder.mNeedCamera;
        mBackResId = builder.mBackResId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public int getTitleBgColor() {
        return mTitleBgColor;
    }

    /**
     * A drawable resource for the back button, or 0 for none.
     */
    public int getBackResId() {
        return mBackResId;
    }

    public static class Builder {

        private boolean mMultiSelect;
        private int mBtnBgColor = Color.BLUE;
        private int mBtnTextColor = Color.WHITE;
        private String mTitle = "图片";
        private int mTitleColor = Color.WHITE;
        private int mTitleBgColor = Color.BLACK;
        private boolean mNeedCrop;
        private int[] mCropSize;
        private boolean mNeedCamera;
        private int mBackResId;

        public Builder multiSelect(boolean multiSelect) {
            mMultiSelect = multiSelect;
            return this;
        }

        public Builder btnBgColor(int color) {
            mBtnBgColor = color;
            return this;
        }

        public Builder btnTextColor(int color) {
            mBtnTextColor = color;
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder titleColor(int color) {
            mTitleColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            mTitleBgColor = color;
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            mNeedCrop = needCrop;
            return this;
        }

        /**
         * The crop's aspect ratio (aspectX:aspectY) and output size in pixels.
         */
        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            mCropSize = new int[]{aspectX, aspectY, outputX, outputY};
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            mNeedCamera = needCamera;
            return this;
        }

        public Builder backResId(int backResId) {
            mBackResId = backResId;
            return this;
        }

        public ISListConfig build() {
            return new ISListConfig(this);
        }
    }
}

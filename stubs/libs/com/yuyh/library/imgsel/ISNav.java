// Stand-in for the image selector's entry point, written from the app's calls.
// A singleton that keeps the loader given to init and the config of the last
// toListActivity call, which opens ISListActivity for a result; ISListActivity reads
// both back from here.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISListActivity;

public class ISNav {

    private static ISNav sInstance;

    private ImageLoader mImageLoader;
    private ISListConfig mListConfig;

    private ISNav() {
    }

    public static synchronized ISNav getInstance() {
        if (sInstance == null) {
            sInstance = new ISNav();
        }
        return sInstance;
    }

    public void init(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void toListActivity(Activity activity, ISListConfig config, int requestCode) {
        mListConfig = config;
        activity.startActivityForResult(new Intent(activity, ISListActivity.class), requestCode);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * The config of the last toListActivity call, or null before the first one.
     */
    public ISListConfig getListConfig() {
        return mListConfig;
    }
}

// Stand-in for the share SDK's image media, written from the app's calls.
// It only keeps the image address; Android's text share does not carry it.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }
}

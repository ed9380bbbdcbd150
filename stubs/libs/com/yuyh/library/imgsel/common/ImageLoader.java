// Stand-in for the image selector's loader callback, written from the app's calls.
// ISListActivity draws each picture's thumbnail through the loader given to ISNav.init.
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Context context, String path, ImageView imageView);
}

// Stand-in for the share SDK's result callback, written from the app's calls.
// ShareAction calls onStart before handing the text to Android, then onResult,
// or onError when no activity could be started.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable throwable);

    void onCancel(SHARE_MEDIA platform);
}

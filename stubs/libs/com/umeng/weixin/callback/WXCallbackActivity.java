// Stand-in for the share SDK's callback screen for the WEIXIN platform, written from the
// app's calls. The share service is not rebuilt, so this activity closes as soon as it opens.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

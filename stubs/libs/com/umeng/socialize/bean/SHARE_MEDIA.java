// Stand-in for the share SDK's platform list, written from the app's calls.
// The platform is only passed back to the listener; every platform shares through
// Android's own share intent.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SMS
}

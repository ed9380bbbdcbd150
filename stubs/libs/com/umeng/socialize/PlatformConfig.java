// Stand-in for the share SDK's platform key registry, written from the app's calls.
// The share service is not rebuilt: the keys are only kept here and never sent anywhere.
package com.umeng.socialize;

public final class PlatformConfig {

    private static String sWeixinId;
    private static String sWeixinSecret;
    private static String sQQZoneId;
    private static String sQQZoneKey;

    private PlatformConfig() {
    }

    public static void setWeixin(String id, String secret) {
        sWeixinId = id;
        sWeixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        sQQZoneId = id;
        sQQZoneKey = key;
    }
}

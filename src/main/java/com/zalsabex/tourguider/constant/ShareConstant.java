package com.zalsabex.tourguider.constant;

/**
 * Keys registered with the share platforms. No real keys are known, so they are left empty.
 */
public class ShareConstant {
    public static final String WECHAT_APP_KEY = "";
    public static final String WECHAT_SIGN = "";
    public static final String QQ_APP_ID = "";
    public static final String QQ_APP_KEY = "";
}

package com.zalsabex.tourguider.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * 微信API中有拉起的页面必须放在包com.zalsabex.tourguider.wxapi下，且activity名为WXEntryActivity。
 */

public class WXEntryActivity extends WXCallbackActivity {
}

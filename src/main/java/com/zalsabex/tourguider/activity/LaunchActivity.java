/*
 * The launcher screen. It needs no session. initData records this device (client and app
 * versions, model and Android id) with DeviceHelper, sets the default request headers from that
 * record, then opens the home screen at once and closes itself.
 */
package com.zalsabex.tourguider.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.context.DeviceHelper;
import com.zalsabex.tourguider.http.CustomHeader;
import com.zalsabex.tourguider.http.VolleyHttp;
import com.zalsabex.tourguider.vo.DeviceInfoVo;

//启动页
public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean requireSession() {
        return false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_launch);
    }

    @Override
    protected void initData() {
        //记录设备信息
        DeviceInfoVo deviceInfo = new DeviceInfoVo();
        deviceInfo.setClientType("android");
        deviceInfo.setClientVersion(Build.VERSION.RELEASE);
        deviceInfo.setClientModel(Build.MODEL);
        deviceInfo.setAppVersion(VolleyHttp.getInstance().getVersion());
        // The Android id stands in for the IMEI, which would need a runtime permission.
        deviceInfo.setImeiId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        DeviceHelper.setDeviceInfo(deviceInfo);

        // Must run before any request header is built.
        CustomHeader.initDefaultHeader(
                deviceInfo.getClientVersion(),
                deviceInfo.getClientModel(),
                deviceInfo.getAppVersion(),
                deviceInfo.getImeiId());

        //跳转到首页
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finishDefault();
    }
}

/*
 * Stores a single device-info object as JSON under the "device" key of the private "device"
 * preferences file, and reads, writes and deletes it through the application-wide context. Reads
 * return null instead of throwing, so a caller sees the same null for "never stored" and "stored
 * but unreadable".
 */
package com.zalsabex.tourguider.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zalsabex.tourguider.GuiderApplication;
import com.zalsabex.tourguider.util.StringUtil;
import com.zalsabex.tourguider.vo.DeviceInfoVo;

import junit.framework.Assert;

public class DeviceHelper {

    /**
     * Returns null when nothing is stored or the stored text is empty (as StringUtil.isNullOrEmpty
     * judges it). It also returns null when the JSON no longer parses into DeviceInfoVo, and logs
     * the raw text in that case.
     */
    public static DeviceInfoVo getDeviceInfo() {
        SharedPreferences pm = getDevicePm();
        String json = pm.getString("device", null);
        if (StringUtil.isNullOrEmpty(json)) {
            return null;
        } else {
            try {
                return JSONObject.parseObject(json, DeviceInfoVo.class);
            } catch (Exception e) {
                Log.e("[DeviceInfo Helper]", "fail to parse device vo, json: " + json);
                return null;
            }
        }
    }

    public static void setDeviceInfo(DeviceInfoVo device) {
        // A null device fails the JUnit assertion with AssertionFailedError before anything is
        // written, so clearing the entry has to go through removeDevice.
        Assert.assertNotNull(device);
        SharedPreferences pm = getDevicePm();
        String json = JSONObject.toJSONString(device);
        SharedPreferences.Editor editor = pm.edit();
        editor.putString("device", json);
        // commit writes synchronously, and its boolean success result is ignored here.
        editor.commit();
    }

    public static void removeDevice() {
        SharedPreferences pm = getDevicePm();
        SharedPreferences.Editor editor = pm.edit();
        editor.remove("device");
        editor.commit();
    }

    private static SharedPreferences getDevicePm() {
        Context context = GuiderApplication.getInstance();
        return context.getSharedPreferences("device", Context.MODE_PRIVATE);
    }

}

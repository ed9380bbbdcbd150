/*
 * Caches two server results for offline use as JSON in the private "offline_data" preferences
 * file: the advertisement image list under "adv_list" and the user info under "user_info". Each
 * save serializes and commits synchronously, overwriting the previous entry. Each load parses the
 * stored text back and yields null when it is missing, empty or unparseable. The fragments call
 * these loads when a live request fails, so they show whatever was last saved successfully.
 */
package com.zalsabex.tourguider.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zalsabex.tourguider.GuiderApplication;
import com.zalsabex.tourguider.http.response.UserInfoResponse;
import com.zalsabex.tourguider.util.StringUtil;
import com.zalsabex.tourguider.vo.ImageVo;

import java.util.List;

import junit.framework.Assert;

public class OfflineDataHelper {

    public static void saveAdvList(List<ImageVo> advList) {
        // Null fails the assertion. An empty list is stored as an empty JSON array and loads back
        // as an empty list rather than null.
        Assert.assertNotNull(advList);
        SharedPreferences pm = getOfflineDataPm();
        String json = JSONObject.toJSONString(advList);
        SharedPreferences.Editor editor = pm.edit();
        editor.putString("adv_list", json);
        editor.commit();
    }

    public static List<ImageVo> loadAdvList() {
        SharedPreferences pm = getOfflineDataPm();
        String json = pm.getString("adv_list", null);
        List<ImageVo> advList;
        if (StringUtil.isNullOrEmpty(json)) {
            advList = null;
        } else {
            try {
                // The anonymous TypeReference subclass keeps ImageVo as the element type at
                // runtime, so the elements come back as ImageVo objects rather than generic JSON
                // maps.
                advList = JSONObject.parseObject(json, new TypeReference<List<ImageVo>>(){});
            } catch (Exception e) {
                advList = null;
                Log.e("[OfflineData Helper]", "fail to parse adv list, json: " + json);
            }
        }
        return advList;
    }

    public static void saveUserInfo(UserInfoResponse userInfoResponse) {
        // Null fails the assertion, so a caller with a missing response must skip saving, as
        // MemberFragment does before calling this.
        Assert.assertNotNull(userInfoResponse);
        SharedPreferences pm = getOfflineDataPm();
        String json = JSONObject.toJSONString(userInfoResponse);
        SharedPreferences.Editor editor = pm.edit();
        editor.putString("user_info", json);
        editor.commit();
    }

    public static UserInfoResponse loadUserInfo() {
        SharedPreferences pm = getOfflineDataPm();
        String json = pm.getString("user_info", null);
        UserInfoResponse userInfoResponse;
        // Same null rule as loadAdvList: missing, empty or unparseable data all give null, and a
        // parse failure logs the stored text.
        if (StringUtil.isNullOrEmpty(json)) {
            userInfoResponse = null;
        } else {
            try {
                userInfoResponse = JSONObject.parseObject(json, UserInfoResponse.class);
            } catch (Exception e) {
                userInfoResponse = null;
                Log.e("[OfflineData Helper]", "fail to parse userInfoResponse, json: " + json);
            }
        }
        return userInfoResponse;
    }

    private static SharedPreferences getOfflineDataPm() {
        Context context = GuiderApplication.getInstance();
        return context.getSharedPreferences("offline_data", Context.MODE_PRIVATE);
    }

}
